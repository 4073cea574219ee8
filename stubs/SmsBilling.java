/**
 * Stand-in for the phone's SMS billing service, which can't be had here. It charges nothing and
 * answers every purchase unpaid, unless a test has set its answer.
 */
public class SmsBilling {
    private static boolean answer;

    /** For tests only: the answer every later purchase gets. */
    public static void answerForTests(boolean paid) {
        answer = paid;
    }

    /** Asks the service to charge the price (in yuan) for the item; true when it was paid. */
    public static boolean pay(String item, int price) {
        return answer;
    }
}
