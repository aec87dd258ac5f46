package a.a.a;

/**
 * Stand-in for the rate prompt's click listener: which is the button pressed.
 */
public interface e {
    void a(int which);
}
