package com.polidea.rxandroidble.internal.radio;

import com.polidea.rxandroidble.internal.RxBleRadioOperation;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Priority queue of radio operations in which operations of equal priority leave in the order they
 * were added.
 */
class OperationPriorityFifoBlockingQueue {

    final private PriorityBlockingQueue<FIFOEntry> a = new PriorityBlockingQueue<>();

    public void a(RxBleRadioOperation operation) {
        a.add(new FIFOEntry(operation));
    }

    public RxBleRadioOperation a() throws InterruptedException {
        return a.take().a();
    }

    public boolean b(RxBleRadioOperation operationToRemove) {
        // Matching is by identity, not equals. Only the first entry holding the operation is
        // removed, and the result is false when no entry holds it.
        for (FIFOEntry fifoEntry : a) {
            if (fifoEntry.a() == operationToRemove) {
                return a.remove(fifoEntry);
            }
        }

        return false;
    }

    private static class FIFOEntry implements Comparable {

        static final AtomicLong a = new AtomicLong(0);
        final long b;
        final RxBleRadioOperation c;

        public FIFOEntry(RxBleRadioOperation operation) {
            // The counter is shared by all entries, so sequence numbers rise across every queue.
            this.b = FIFOEntry.a.getAndIncrement();
            this.c = operation;
        }

        public RxBleRadioOperation a() {
            return c;
        }

        @Override
        public int compareTo(Object o) {
            return a((FIFOEntry) o);
        }

        public int a(FIFOEntry other) {
            int result = c.a(other.c);

            // Equal priorities fall back to insertion order
            if (result == 0 && (other.c != c)) {
                return this.b < other.b ? -1 : 1;
            }
            return result;
        }
    }
}
