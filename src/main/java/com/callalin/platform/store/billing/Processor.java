package com.callalin.platform.store.billing;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class that subscribes to the status of a transaction to pass state information to the external class.
 * 거래의 상태를 구독하여 외부 클래스에 상태 정보를 전달할 수 있는 클래스.
 */
public class Processor {
  private static Processor processor;
  private CopyOnWriteArrayList<Processor.ProcessingListener> processingListeners;

  /**
   * A listener class to receive changes in transaction status.
   * 거래 상태 변경을 수신하기 위한 리스너 클래스.
   * @see Transaction.State
   * @see Processor
   */
  public interface ProcessingListener {
    /**
     * Transaction issued after processing state processing method.
     * 상태 처리 이후 발행되는 거래.
     *
     * @param state Current state of the transaction.
     *              거래의 현재 상태.
     * @param transaction  Published transaction.
     *                     발행된 거래.
     */
    void didProcess(Transaction.State state, Transaction transaction);

    /**
     * Transactions published prior to the state processing method.
     * 상태 처리 이전에 발행되는 거래.
     *
     * @param state Current state of the transaction.
     *              거래의 현재 상태.
     * @param transaction     Published transaction.
     *                        발행된 거래.
     */
    void willProcess(Transaction.State state, Transaction transaction);
  }

  public static void addTransactionListener(Processor.ProcessingListener listener) {
    // A listener that is already registered is ignored, so each listener is notified once per
    // event.
    if (getProcessor().processingListeners.contains(listener)) return;
    getProcessor().processingListeners.add(listener);
  }

  public static void didProcess(Transaction.State state, Transaction transaction) {
    // Listeners all get one shared copy, so they can't change the live transaction. The copy is
    // made even when no listeners are registered.
    Transaction transactionCopy = transaction.copy();

    if (getProcessor().processingListeners == null) return;
    if (getProcessor().processingListeners.isEmpty()) return;

    // The copy-on-write list lets listeners add or remove themselves during notification without a
    // ConcurrentModificationException.
    for (Processor.ProcessingListener listener : getProcessor().processingListeners) {
      listener.didProcess(state, transactionCopy);
    }
  }

  /**
   * Synchronized so that concurrent first calls create only one instance, with the listener list
   * always set before it is returned.
   */
  public static synchronized Processor getProcessor() {
    if (processor == null) {
      processor = new Processor();
      processor.processingListeners = new CopyOnWriteArrayList<>();
    }
    return processor;
  }

  public static void removeTransactionListener(Processor.ProcessingListener listener) {
    getProcessor().processingListeners.remove(listener);
  }

  public static void willProcess(Transaction.State state, Transaction transaction) {
    Transaction transactionCopy = transaction.copy();

    if (getProcessor().processingListeners == null) return;
    if (getProcessor().processingListeners.isEmpty()) return;

    for (Processor.ProcessingListener listener : getProcessor().processingListeners) {
      listener.willProcess(state, transactionCopy);
    }
  }
}
