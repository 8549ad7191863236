package rx.operators;

import s2.o_2;
import s2.q_2;

public final class EmptyMaybe extends o_2<Object>
implements b3.h_2<Object> {

    /**
     * The only instance; the constructor is private.
     */
    public static final o_2<Object> EMPTY = new EmptyMaybe();

    @Override
    protected void t(q_2<? super Object> t) {
        z2.c_2.d(t);
    }

    private EmptyMaybe() {
    }

    /**
     * Always returns null.
     */
    @Override
    public Object call() {
        return null;
    }

}
