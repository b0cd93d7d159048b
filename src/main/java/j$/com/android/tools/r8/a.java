/*
 * Static helpers of three kinds: a formatter for key=value pairs, factory methods that null-check
 * their second argument before passing both arguments to a constructor, and two concurrency
 * helpers. One of these visits a concurrent map's entries, and the other fills a null field
 * atomically through Unsafe. The methods share no state and work only on their arguments.
 */
package j$.com.android.tools.r8;

import j$.util.Objects;
import j$.util.concurrent.l;
import j$.util.concurrent.t;
import j$.util.function.b;
import j$.util.function.d;
import j$.util.function.e;
import j$.util.function.f;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;
import java.util.function.Predicate;

import sun.misc.Unsafe;

/**
 * Abstract and holding only static methods, so it is never instantiated directly.
 */
public abstract class a {    public static String k(Object key, Object value) {
    // builds "key=value", writing "null" for a missing part
    String ks = (key != null ? key.toString() : null);
    if (ks == null) {
        ks = "null";
    }
    String vs = (value != null ? value.toString() : null);
    if (vs == null) {
        vs = "null";
    }
    int kl = ks.length();
    int vl = vs.length();
    // One slot beyond both lengths holds the '='; for key "id" and value 7, kl=2 and vl=1, the
    // array has 4 chars, '=' sits at index 2, the value starts at index 3, and the result is
    // "id=7".
    char[] result = new char[kl + vl + 1];
    ks.getChars(0, kl, result, 0);
    result[kl] = '=';
    vs.getChars(0, vl, result, kl + 1);
    return new String(result);
    }

  /**
   * Only the second consumer is checked here; a null first argument is passed on to the
   * constructor unchecked, and the same holds for each factory below.
   */
  public static t d(Consumer consumer1, Consumer consumer2) {
        Objects.requireNonNull(consumer2);
        return new t(3, consumer1, consumer2);
    }

    public static t b(BiConsumer biConsumer1, BiConsumer biConsumer2) {
        Objects.requireNonNull(biConsumer2);
        return new t(1, biConsumer1, biConsumer2);
    }

    public static b e(DoubleConsumer doubleConsumer1, DoubleConsumer doubleConsumer2) {
        Objects.requireNonNull(doubleConsumer2);
        return new b(doubleConsumer1, doubleConsumer2);
    }

    public static d f(IntConsumer intConsumer1, IntConsumer intConsumer2) {
        Objects.requireNonNull(intConsumer2);
        return new d(intConsumer1, intConsumer2);
    }

    public static e g(LongConsumer longConsumer1, LongConsumer longConsumer2) {
        Objects.requireNonNull(longConsumer2);
        return new e(longConsumer1, longConsumer2);
    }

    public static t c(BiFunction biFunction, Function function) {
        Objects.requireNonNull(function);
        return new t(biFunction, function);
    }

    /**
     * a and i build from the same two predicates and differ only in the third constructor
     * argument, 0 versus 1.
     */
    public static f a(Predicate predicate1, Predicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new f(predicate1, predicate2, 0);
    }

    public static f i(Predicate predicate1, Predicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new f(predicate1, predicate2, 1);
    }

        /**
         * A null map throws at entrySet; the consumer is called only for entries whose key and
         * value both read without error, and an exception from the consumer stops the walk.
         */
        public static void h(ConcurrentMap map, BiConsumer biConsumer) {
        Objects.requireNonNull(biConsumer);
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key;
            Object value;
            // an entry that can no longer be read is skipped
            try {
                key = entry.getKey();
                value = entry.getValue();
            } catch (IllegalStateException e) {
                continue;
            }
            biConsumer.accept(key, value);
        }
    }

    // Stores value in the field if it is still null; false once another value is there.
    public static boolean j(Unsafe unsafe, Object obj, long offset, l value) {
        // A failed swap with a non-null field means another value is already stored, so false is
        // returned; if the field reads null again, the swap is retried, so true means this call
        // stored the value.
        while (!unsafe.compareAndSwapObject(obj, offset, (Object) null, (Object) value)) {
            if (unsafe.getObject(obj, offset) != null) {
                return false;
            }
        }
        return true;
    }
}
