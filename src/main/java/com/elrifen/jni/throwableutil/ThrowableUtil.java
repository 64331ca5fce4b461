/*
 * Supplies two helpers. addSuppressed attaches one throwable to another through a
 * Throwable.addSuppressed Method found by reflection, and newRandom returns a SecureRandomSource
 * typed as a kotlin Random. The Method is looked up once, when the nested holder class is first
 * initialized. It stays null if no match exists, and then addSuppressed does nothing after its
 * null checks. Any throwable raised inside addSuppressed, including a failed null check or a
 * reflection error, is rethrown unchanged without being declared.
 */
package com.elrifen.jni.throwableutil;

import com.elrifen.jni.random.SecureRandomSource;
import com.elrifen.jni.runtime.RuntimeChecks;

import java.lang.reflect.Method;

import kotlin.random.Random;

public class ThrowableUtil {

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            RuntimeChecks.checkParameterNotNull(cause, "cause");
            RuntimeChecks.checkParameterNotNull(exception, "exception");
            Method method = ThrowableUtil.AddSuppressedHolder.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws itself, so this throw is never reached; it only gives the
            // compiler a statement that ends the path.
            throw sneakyThrow(thrown);
        }
    }

    public Random newRandom() {
        return new SecureRandomSource();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased at runtime, so the original
        // throwable passes through unwrapped.
        throw (T) thrown;
    }

    public static final class AddSuppressedHolder {
        public static final Method addSuppressedMethod;

        static {
            Method[] throwableMethods = Throwable.class.getMethods();
            RuntimeChecks.checkExpressionNotNull(throwableMethods, "throwableMethods");
            int length = throwableMethods.length;
            int index = 0;
            Method method = null;
            // Find Throwable.addSuppressed(Throwable), or null when the runtime lacks it
            while (true) {
                if (index >= length) {
                    // Reaching the end without a match clears method, so the last inspected method
                    // is not kept by mistake.
                    method = null;
                    break;
                }
                method = throwableMethods[index];
                boolean matches;
                if (RuntimeChecks.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    RuntimeChecks.checkExpressionNotNull(parameterTypes, "it.parameterTypes");
                    // A method matches only with exactly one parameter of type Throwable. Any
                    // other parameter count yields null, which never equals Throwable.class.
                    matches = RuntimeChecks.areEqual((parameterTypes.length == 1 ? parameterTypes[0] : null), Throwable.class);
                } else {
                    matches = false;
                }
                if (matches) {
                    break;
                }
                index++;
            }
            addSuppressedMethod = method;
            // Looks up getSuppressed as well; the result is not used
            int methodCount = throwableMethods.length;
            int suppressedIndex = 0;
            while (suppressedIndex < methodCount) {
                if (RuntimeChecks.areEqual(throwableMethods[suppressedIndex].getName(), "getSuppressed")) {
                    break;
                }
                suppressedIndex++;
            }
        }
    }
}
