/*
 * Converts between JSON text and Java objects through one shared static ObjectMapper: jsonToList
 * and jsonToObject parse, and objectToJson serialises. A null or empty input to either parser
 * throws a bare Exception before any parsing.
 */
package com.obreto.netops.app.common;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.obreto.netops.app.exception.BaseException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.JavaType;

/**
 * Json Helper
 */
public class JsonHelper {
  private static ObjectMapper objectMapper = new ObjectMapper();

  public static <T> T jsonToList(String jsonStr, Class<?> collectionClass, Class<?> elementClasses) throws Exception {
    if (jsonStr == null || jsonStr.length() == 0 || jsonStr == "") {
      throw new Exception();
    }
    try {
      // Builds the generic type: ArrayList.class with Item.class gives ArrayList<Item>, so
      // elements bind to Item instead of plain maps.
      JavaType javaType = objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
      T t = objectMapper.readValue(jsonStr, javaType);
      return t;
    } catch (JsonParseException e) {
      e.printStackTrace();
    } catch (JsonMappingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T> T jsonToObject(String jsonStr, Class<T> clazz) throws Exception {
    if (jsonStr == null || jsonStr.length() == 0 || jsonStr == "") {
      throw new Exception();
    }
    // Unlike jsonToList, parse errors propagate to the caller.
    T t = (T) objectMapper.readValue(jsonStr, TypeFactory.rawClass(clazz));
    return t;
  }

  @SuppressWarnings("deprecation")
  public static String objectToJson(Object object) {
    // Set on the shared mapper at each call, so null fields are left out: an object with name "a"
    // and a null age gives {"name":"a"}.
    objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    Writer write = new StringWriter();

    try {
      objectMapper.writeValue(write, object);
    } catch (JsonGenerationException e) {
      // Errors are uploaded with their key, and whatever the writer already holds, possibly empty,
      // is still returned.
      BaseException.uploadException(ErrorInfo.KEY_90101, e);
    } catch (JsonMappingException e) {
      BaseException.uploadException(ErrorInfo.KEY_90102, e);
    } catch (IOException e) {
      BaseException.uploadException(ErrorInfo.KEY_90103, e);
    }

    return write.toString();
  }
}
