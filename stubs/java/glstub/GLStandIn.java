package glstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL driver, which Robolectric lacks: a GL10 that answers glGetString with the
 * version, renderer and extensions it is given, and does nothing for every other call.
 */
public class GLStandIn
{
    public static GL10 create(final String version, final String renderer, final String extensions)
    {
        InvocationHandler handler = new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                if (method.getName().equals("glGetString"))
                {
                    int name = (Integer) args[0];
                    return name == GL10.GL_VERSION ? version : name == GL10.GL_RENDERER ? renderer
                        : name == GL10.GL_EXTENSIONS ? extensions : null;
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
            }
        };
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, handler);
    }
}
