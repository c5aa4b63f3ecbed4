/*
 * Holds two values together with a UUID and compares, hashes and prints all three; two instances
 * with equal values but different UUIDs are unequal.
 */
package data.wrapper;

import java.io.Serializable;
import java.util.UUID;

import checks.Checks;

public final class Identified<T1, T2> implements Serializable {


    public final T1 first;


    public final T2 second;


    public final UUID uuid;


    public Identified(T1 t1, T2 t2, UUID uuid) {
        this.first = t1;
        this.second = t2;
        this.uuid = uuid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            boolean result = false;
            if (!(obj instanceof Identified)) {
                return result;
            }
            if (!Checks.areEqual(this.first, ((Identified)obj).first)) {
                return result;
            }
            if (!Checks.areEqual(this.second, ((Identified)obj).second)) {
                return result;
            }
            // Unlike first and second, uuid is dereferenced directly here and in hashCode, so both
            // methods need a non-null uuid.
            if (!this.uuid.equals(((Identified)obj).uuid)) {
                return result;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        T1 t1 = this.first;
        int result = 0;
        if (t1 != null) {
            result = t1.hashCode();
        }
        result = result * 31;
        T2 t2 = this.second;
        if (t2 != null) {
            result += t2.hashCode();
        }
        result = result * 31;
        // The hash is (h(first) * 31 + h(second)) * 31 + h(uuid), with nulls counting as 0; for
        // ("a", null, u) that is 93217 + u.hashCode().
        return this.uuid.hashCode() + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = (new StringBuilder("(")).append(this.first).append(", ").append(this.second);
        sb.append(", ").append(this.uuid);
        sb.append(')');
        return sb.toString();
    }
}
