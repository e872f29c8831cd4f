package timber.log;

import android.util.Log;

import java.util.ArrayList;

/** Stand-in for the logging library's facade: TREE_OF_SOULS hands each line to the trees planted in forestAsArray. */
public final class Timber {
    public static final ArrayList<Tree> FOREST = new ArrayList<>();
    public static volatile Tree[] forestAsArray = new Tree[0];
    public static final Tree TREE_OF_SOULS = new Tree() {
        @Override
        public void log(int priority, String message, Throwable error) {
            for (Tree tree : forestAsArray) {
                tree.log(priority, message, error);
            }
        }
    };

    /** One place log lines go. */
    public abstract static class Tree {
        public abstract void log(int priority, String message, Throwable error);
    }

    /** Writes to android.util.Log. */
    public static class DebugTree extends Tree {
        @Override
        public void log(int priority, String message, Throwable error) {
            Log.println(priority, "ReferralApp", message + '\n' + Log.getStackTraceString(error));
        }
    }
}
