/*
 * Holds the object that a touch exploration listener acts for; equal holders hold equal objects.
 */
package I0;

import java.util.Objects;

public final class k_2 {
    public final Object a;

    public k_2(Object a) {
        this.a = a;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof k_2 && Objects.equals(a, ((k_2) obj).a);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(a);
    }
}
