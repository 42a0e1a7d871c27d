/*
 * Holds a title; toString wraps it in quotes, e.g. title A gives NXPUserServiceInfo{title="A"},
 * and a null title prints as null.
 */
package kr.co.callalin.npaccount.auth.result.model;

public class NXPUserServiceInfo
{
    public String title;

    public NXPUserServiceInfo() {}

    @Override
    public String toString() {
        return "NXPUserServiceInfo{" +
                "title=\"" + title + "\"" +
                '}';
    }

    public NXPUserServiceInfo(final String title) {
        this.title = title;
    }
}
