package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's Symbol: one code found in a picture, with its decoded text.
 */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
