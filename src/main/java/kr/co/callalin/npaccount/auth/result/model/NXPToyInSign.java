/*
 * Holds one int flag, useSimpleSignup, which is zero unless set.
 */
package kr.co.callalin.npaccount.auth.result.model;

public class NXPToyInSign
{
    public int useSimpleSignup;
}
