/*
 * Stand-in for the billing SDK's callback interface, which is not in the project.
 */
package app.engine.fee;

public interface ScreenListener {

    /** 1 = one message or payment went through, -1 = it did not. */
    void onFeeResult(int result);
}
