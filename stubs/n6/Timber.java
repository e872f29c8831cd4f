package n6;

import java.util.ArrayList;

/** Stand-in for the logging library's facade: a is the forest that hands each line to the planted trees in c. */
public final class Timber {
    public static final ArrayList<c_2> b = new ArrayList<>();
    public static volatile c_2[] c = new c_2[0];
    public static final c_2 a = new c_2() {
        @Override
        public void log(int priority, String message, Throwable error) {
            for (c_2 tree : c) {
                tree.log(priority, message, error);
            }
        }
    };
}
