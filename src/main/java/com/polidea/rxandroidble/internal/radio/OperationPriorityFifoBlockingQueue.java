/*
 * Keeps radio operations in a blocking queue ordered by each operation's own priority comparison,
 * with insertion order breaking ties. add wraps the operation in an entry stamped from a
 * process-wide sequence counter, and take blocks until an entry exists and unwraps the head.
 */
package com.polidea.rxandroidble.internal.radio;

import com.polidea.rxandroidble.internal.RxBleRadioOperation;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

class OperationPriorityFifoBlockingQueue {

    final private PriorityBlockingQueue<FIFOEntry> q = new PriorityBlockingQueue<>();

    public void add(RxBleRadioOperation operation) {
        q.add(new FIFOEntry(operation));
    }

    public RxBleRadioOperation take() throws InterruptedException {
        return q.take().getOperation();
    }

    public boolean remove(RxBleRadioOperation operationToRemove) {
        // Matches by reference, not equals, and removes only the first entry found; returns false
        // when the operation isn't queued.
        for (FIFOEntry fifoEntry : q) {
            if (fifoEntry.getOperation() == operationToRemove) {
                return q.remove(fifoEntry);
            }
        }

        return false;
    }

    private static class FIFOEntry implements Comparable {

        static final AtomicLong SEQUENCE = new AtomicLong(0);
        final long seqNum;
        final RxBleRadioOperation operation;

        public FIFOEntry(RxBleRadioOperation operation) {
            this.seqNum = FIFOEntry.SEQUENCE.getAndIncrement();
            this.operation = operation;
        }

        public RxBleRadioOperation getOperation() {
            return operation;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((FIFOEntry) o);
        }

        /**
         * Example: A and B compare equal in priority, A queued with seqNum 5 and B with 6, so
         * A.compareTo(B) returns -1 and A is taken first. An entry holding the same operation
         * keeps the operation's own result.
         */
        public int compareTo(FIFOEntry other) {
            int result = operation.compareTo(other.operation);

            // Equal priorities fall back to insertion order
            if (result == 0 && (other.operation != operation)) {
                return this.seqNum < other.seqNum ? -1 : 1;
            }
            return result;
        }
    }
}
