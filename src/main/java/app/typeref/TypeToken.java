/*
 * Represents a generic Java type at runtime. An anonymous subclass such as new
 * TypeToken<List<String>>(){} captures its type argument through the protected constructor, while
 * fromClass and fromType wrap a given type. Both paths canonicalize the type, derive its raw class
 * and cache its hash once, and equality compares the canonical types.
 */
package app.typeref;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Type type;
    final Class<? super T> rawType;
    final int cachedHash;

    protected TypeToken() {
        this.type = extractSuperclassArgument(this.getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static <T> TypeToken<T> fromClass(Class<T> type)  {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> fromType(Type type)  {
        return new TypeToken<Object>(type);
    }

    static Type extractSuperclassArgument(Class<?> clazz) {
        Type superType = clazz.getGenericSuperclass();
        // A raw subclass such as new TypeToken(){} has no type argument to read, so construction
        // fails.
        if (superType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superType;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    public final boolean equals(Object o) {
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type);
    }

    public final int hashCode() {
        return this.cachedHash;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    TypeToken(Type type) {
        // checkNotNull rejects a null type before it is canonicalized.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }
}
