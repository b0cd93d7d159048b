package unnamed;

/**
 * This class contains utility methods for performing mathematical operations over
 * the prime field GF(929), using 3 as generator.
 */
public final class GaloisField {

    public static final GaloisField INSTANCE = new GaloisField();

    public final int[] expTable = new int[929];
    public final int[] logTable = new int[929];

    // Polynomials representing 0 and 1
    public final GaloisPolynomial zeroPoly;
    public final GaloisPolynomial onePoly;

    public GaloisField() {
        int x = 1;
        // expTable[i] = 3^i mod 929, for example 1, 3, 9, 27. Because 3 generates the field,
        // entries 0..927 cover every non-zero element once, and entry 928 wraps back to 1.
        for (int i = 0; i < 929; i++) {
            expTable[i] = x;
            x = (x * 3) % 929;
        }
        // Only 928 entries are filled, so logTable[0] stays 0 and is meaningless; multiply and
        // inverse never look up 0.
        for (int i = 0; i < 928; i++) {
            logTable[expTable[i]] = i;
        }

        zeroPoly = new GaloisPolynomial(this, new int[]{0});
        onePoly = new GaloisPolynomial(this, new int[]{1});
    }

    /**
     * The 'add' operation in the Galois Field is just a modulo operation
     */
    public final int add(int a, int b) {
        // Inputs must already be in 0..928.
        return (a + b) % 929;
    }

    /**
     * @return multiplicative inverse of p. ArithmeticException is thrown if p = 0
     */
    public final int inverse(int p) {
        if (p == 0) {
            throw new ArithmeticException();
        }
        // Example: inverse(3) uses log 1, and 3^927 is 310, since 3 * 310 = 930, which is 1 mod
        // 929.
        int i = 928 - logTable[p];
        return expTable[i];
    }

    public final int multiply(int a, int b) {
        if (a != 0 && b != 0) {
            // Exponents repeat with period 928, hence the modulus.
            int i = (logTable[a] + logTable[b]) % 928;
            return expTable[i];
        }
        // short cut to avoid errors in multiplying 0
        return 0;
    }
}
