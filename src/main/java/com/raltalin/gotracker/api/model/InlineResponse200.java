/*
 * Carries one value, link, which starts null and has only a getter.
 */
package com.raltalin.gotracker.api.model;

/**
 * The share server's answer to a posted map: the link that shows it.
 */
public class InlineResponse200 {

    private String link = null;

    public String getLink() {
        return link;
    }
}
