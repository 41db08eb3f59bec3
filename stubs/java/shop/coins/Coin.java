/*
 * Stand-in for the billing SDK's coin denomination, which is not in the project: a value only.
 */
package shop.coins;

public class Coin {

    private final int value;

    public Coin(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
