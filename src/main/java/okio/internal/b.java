/*
 * A zero-argument function that keeps a ClassLoader and computes toClasspathRoots for it only when
 * invoked.
 */
package okio.internal;

import unnamed.ArityLambda;
import unnamed.NoArgFunction;

public final class b extends ArityLambda implements NoArgFunction {
    public final ClassLoader d;

    public b(ClassLoader classLoader) {
        super(0);
        this.d = classLoader;
    }

    @Override
    public final Object invoke() {
        return ResourceFileSystem.Companion_3.toClasspathRoots(this.d);
    }
}
