package com.a.a.a.a;

/**
 * Stand-in for the one-time note's targets: a is no target, the note covers the whole screen.
 */
public class a_2 {
    public static final a_2 a = new a_2();
}
