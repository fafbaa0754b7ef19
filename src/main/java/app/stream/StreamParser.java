package app.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * 该接口负责构造和流相关的对象。
 * 
 *
 * @param <T> 待构造的对象
 */
public interface StreamParser<T> {
    /**
     * 获取由指定输入流表示的对象。
     * 
     * @param stream    输入流
     * @return  					对象
     * @throws IOException  读取输入流错误
     */
    T parse(InputStream stream) throws IOException;
}
