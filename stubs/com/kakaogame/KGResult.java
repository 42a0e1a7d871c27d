// Stand-in for the Kakao game SDK (com.kakaogame, not served): the result of an SDK call.
package com.kakaogame;

public class KGResult<T> {
    public static final int SUCCESS = 200;
    public static final int NOT_AUTHORIZED = 401;
    public static final int NOT_KAKAOTALK_USER = 7202;

    private final int code;
    private final String description;
    private final T content;

    KGResult(int code, String description, T content) {
        this.code = code;
        this.description = description;
        this.content = content;
    }

    static <T> KGResult<T> success(T content) {
        return new KGResult<>(SUCCESS, "success", content);
    }

    static <T> KGResult<T> error(int code, String description) {
        return new KGResult<>(code, description, null);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return description;
    }

    public T getContent() {
        return content;
    }
}
