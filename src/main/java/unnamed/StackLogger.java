/*
 * Prints the current thread's caller, or its whole stack, to standard output. getInstance lazily
 * creates a DefaultStackLogger and returns that same object on every later call.
 */
package unnamed;

public abstract class StackLogger {
    /**
     * Filled in by getInstance on first use; it is public, so it can also be assigned directly.
     */
    public static DefaultStackLogger instance;
    public static class DefaultStackLogger extends StackLogger {
        /**
         * The int argument is ignored; this constructor only delegates to the private one.
         */
        public DefaultStackLogger(int i) {
            this();
        }
        private DefaultStackLogger() {
        }
        @Override
        public final void printCaller() {
            // Index 3 is a fixed offset past the frames for getStackTrace and this method. How
            // many frames those take depends on the runtime, and a stack shorter than four frames
            // makes the lookup throw.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            System.out.println(stackTraceElements[3].toString());
        }
        @Override
        public final void printCallerWithMessage(String message) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            System.out.println(stackTraceElements[3].toString() + " --- " + message);
        }
        @Override
        public final void printStackTrace() {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            System.out.println("Stack Top --------------------------------------------------------------------------");
            // Uses the same offset as printCaller, printing every frame from there to the bottom
            // between two marker lines.
            for (int i = 3; i < stackTraceElements.length; i++) {
                StackTraceElement element = stackTraceElements[i];
                System.out.println(element.toString());
            }
            System.out.println("Stack Bottom ------------------------------------------------------------------------");
        }
    }
    public static StackLogger getInstance() {
        if (instance == null) {
            instance = new DefaultStackLogger(0);
        }
        return instance;
    }
    public abstract void printCaller();
    public abstract void printCallerWithMessage(String message);
    public abstract void printStackTrace();
}
