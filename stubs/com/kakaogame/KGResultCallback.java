// Stand-in for the Kakao game SDK (com.kakaogame, not served): the callback of an SDK call.
package com.kakaogame;

public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
