// Stand-in for TypeBuilder (ikidou.reflect), which is not served: builds real ParameterizedTypes
// such as List<User> or Map<String, String> for Gson.
package ikidou.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike ikidou's TypeBuilder, this stub has no wildcard arguments (addTypeParamExtends,
 * addTypeParamSuper), so only exact type arguments can be added.
 */
public class TypeBuilder {

    private final TypeBuilder parent;
    private final Class<?> raw;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    public TypeBuilder addTypeParam(Class<?> clazz) {
        return addTypeParam((Type) clazz);
    }

    public TypeBuilder addTypeParam(Type type) {
        if (type == null) throw new NullPointerException("type is null");
        args.add(type);
        return this;
    }

    /** Starts a type argument that has type arguments of its own. */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    /** Ends the argument begun by beginSubType and adds it to the enclosing type. */
    public TypeBuilder endSubType() {
        if (parent == null) throw new IllegalStateException("endSubType without beginSubType");
        parent.addTypeParam(current());
        return parent;
    }

    public Type build() {
        if (parent != null) throw new IllegalStateException("beginSubType without endSubType");
        return current();
    }

    private Type current() {
        if (args.isEmpty()) return raw;
        return new ParameterizedTypeImpl(raw, args.toArray(new Type[0]));
    }

    private static final class ParameterizedTypeImpl implements ParameterizedType {
        private final Class<?> raw;
        private final Type[] args;

        ParameterizedTypeImpl(Class<?> raw, Type[] args) {
            if (raw.getTypeParameters().length != args.length) {
                throw new IllegalArgumentException(raw.getName() + " takes "
                        + raw.getTypeParameters().length + " type arguments, got " + args.length);
            }
            this.raw = raw;
            this.args = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args.clone();
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return raw.getDeclaringClass();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ParameterizedType)) return false;
            ParameterizedType that = (ParameterizedType) o;
            return raw.equals(that.getRawType())
                    && Arrays.equals(args, that.getActualTypeArguments())
                    && java.util.Objects.equals(getOwnerType(), that.getOwnerType());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(args) ^ raw.hashCode() ^ java.util.Objects.hashCode(getOwnerType());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(raw.getName()).append('<');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(args[i].getTypeName());
            }
            return sb.append('>').toString();
        }
    }
}
