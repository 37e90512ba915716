/*
 * A function of arity one that casts its argument to PathEntry and returns keepPath for that
 * entry's path; d is a shared instance.
 */
package okio.internal;

import unnamed.ArityLambda;
import unnamed.PathEntry;
import unnamed.SingleArgFunction;

public final class a extends ArityLambda implements SingleArgFunction {
    public static final a d = new a(1);

    public a(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object value) {
        PathEntry entry = (PathEntry) value;
        return ResourceFileSystem.Companion_3.keepPath(entry.path);
    }
}
