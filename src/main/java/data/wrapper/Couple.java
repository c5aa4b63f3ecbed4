/*
 * Holds two values of any types, either possibly null, and builds equality, hashing and text from
 * both components in order; an instance can be serialized only when both components can be.
 */
package data.wrapper;

import java.io.Serializable;

import checks.Checks;

public final class Couple<T1, T2> implements Serializable {

    public final T1 first;

    public final T2 second;


    public Couple(T1 t1, T2 t2) {
        this.first = t1;
        this.second = t2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Couple))
            return false;
        Couple couple = (Couple) obj;
        if(!Checks.areEqual(this.first, couple.first))
            return false;
        if(!Checks.areEqual(this.second, couple.second))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        T1 t1 = this.first;
        // The first hash is multiplied by 31 and the second added, with null counting as 0; for
        // ("a", null) that gives 97 * 31 = 3007.
        int result = (t1 != null ? t1.hashCode() : 0)*31;
        T2 t2 = this.second;
        result += t2 != null ? t2.hashCode() : 0;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder("(");
        result.append(first);
        result.append(", ");
        result.append(second);
        result.append(")");
        return result.toString();
    }
}
