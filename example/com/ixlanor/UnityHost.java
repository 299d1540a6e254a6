// The example: the host's part only. Under Robolectric it launches SmashActivity as Android's
// launcher would, then plays the game: each line of standard input is one call,
// "Class.method|arg|arg...", to a public static method of com.ixlanor.base or com.ixlanor.sdk.
// It prints what the call returns, then runs the main looper so that posted work lands; the
// "UnitySendMessage:" lines show what reached the game.
package com.ixlanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlanor.base.SmashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Robolectric's runner supplies the Android framework that the game code calls, so the host works
 * only when it is started through JUnit, as main does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    public static void main(String[] args) {
        // Runs the single play test in this process; each failure's trace goes to standard output,
        // and the exit status is 0 on success and 1 otherwise.
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume with the launcher intent, so
        // the game is live before the first input line is read.
        Robolectric.buildActivity(SmashActivity.class, launch).setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        // Reading stops at end of input, and that ends the test.
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // The -1 limit keeps trailing empty fields, so "A.b|x|" gives two arguments, the
                // second one "", and that count picks the overload.
                System.out.println("= " + call(line.split("\\|", -1)));
            } catch (InvocationTargetException e) {
                // Prints the exception the called method itself threw; the other catch gets
                // failures from lookup or argument conversion.
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Runs after every line, failed calls included, so work a call posted to the main
            // looper is handled before the next line is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Object call(String[] call) throws Exception {
        // For "Foo.bar" the class is "Foo" and the method is "bar"; with no dot, lastIndexOf gives
        // -1, so the class is "" and the whole text is the method name.
        int dot = call[0].lastIndexOf('.');
        String className = call[0].substring(0, Math.max(dot, 0));
        String methodName = call[0].substring(dot + 1);
        Class<?> cls = null;
        // The loop doesn't stop on a hit, so a class found in both packages resolves to the sdk
        // one.
        for (String pkg : new String[] {"com.ixlanor.base.", "com.ixlanor.sdk."}) {
            try {
                cls = Class.forName(pkg + className);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        if (cls == null) {
            throw new ClassNotFoundException("no class " + className);
        }
        // getMethods lists only public methods, inherited ones included; the first static match on
        // name and argument count is called, so overloads with equal counts depend on the order
        // getMethods returns.
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == call.length - 1) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = convert(call[i + 1], types[i]);
                }
                Object returned = method.invoke(null, args);
                // "(void)" tells a void method apart from one that returned null.
                return method.getReturnType() == void.class ? "(void)" : returned;
            }
        }
        throw new NoSuchMethodException("no method " + call[0] + " with " + (call.length - 1) + " arguments");
    }

    /**
     * Converts only int, long, double and boolean; Boolean.valueOf turns anything but "true" (in
     * any case) into false, and a malformed number throws NumberFormatException, which is printed
     * as an error line.
     */
    private static Object convert(String arg, Class<?> type) {
        if (type == int.class) {
            return Integer.valueOf(arg);
        } else if (type == long.class) {
            return Long.valueOf(arg);
        } else if (type == double.class) {
            return Double.valueOf(arg);
        } else if (type == boolean.class) {
            return Boolean.valueOf(arg);
        }
        return arg;
    }
}
