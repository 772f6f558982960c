/*
 * Kotlin no-argument function whose result is picked by kind: Unit for 0 and unknown kinds, true
 * for 1 and 3, a new nanoTime-based string on each call for 2, and a fixed message for 4.
 */
package app.director.ui;

public final class ConstantSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;

    public ConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return kotlin.Unit.INSTANCE;
            case 1:
                return true;
            case 2:
                return "s" + System.nanoTime();
            case 3:
                return true;
            case 4:
                return "Plan limit reached";
            default:
                return kotlin.Unit.INSTANCE;
        }
    }
}
