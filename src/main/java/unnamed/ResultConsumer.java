/*
 * Abstract callback base; subclasses implement onResult to receive a ResultItem.
 */
package unnamed;

public abstract class ResultConsumer {

    public abstract void onResult(ResultItem result);
}
