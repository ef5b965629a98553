/*
 * Renders a protobuf-lite message as indented text by reflection over its generated accessors.
 * appendMessageFields finds the message's getter, has and setter methods and decides which fields
 * to print. It passes each value to appendField, which writes one line or block per value and
 * calls appendMessageFields again for nested messages, two spaces deeper each time. Lists and maps
 * are flattened into repeated entries under one name. appendIndent pads every line from the shared
 * SPACES buffer, and unknown fields are printed after the known ones at the same depth.
 */
package com.google.protobuf;

import java.lang.Enum;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes a nested text dump of GeneratedMessageLite objects found by reflection.
 */
public abstract class TextPrinter {
    /**
     * Filled with blanks once in the static block; appendIndent copies slices of it instead of
     * appending spaces one at a time, and never writes into it.
     */
    public static final char[] SPACES = new char[80];

    static {
        Arrays.fill(SPACES, ' ');
    }

    public static void appendField(StringBuilder buffer, int level, String name, Object value) {
        StringBuilder tempBuilder;
        
        // A list prints as one entry per element, all under the same name, so an empty list prints
        // nothing at all.
        if (value instanceof List) {
            List list = (List) value;
            for (Object item : list) {
                appendField(buffer, level, name, item);
            }
        } else if (value instanceof Map) {
            // Each map entry comes back through this method and lands in the Map.Entry branch
            // below, so it prints as a nested block with key and value children.
            Map map = (Map) value;
            for (Object entry : map.entrySet()) {
                appendField(buffer, level, name, entry);
            }
        } else {
            buffer.append('\n');
            appendIndent(level, buffer);

            // Converts the camel-case accessor name to snake case: "FooBarId" becomes
            // "foo_bar_id". An empty name is written unchanged.
            if (!name.isEmpty()) {
                tempBuilder = new StringBuilder();
                tempBuilder.append(Character.toLowerCase(name.charAt(0)));
                for (int i = 1; i < name.length(); i++) {
                    char c = name.charAt(i);
                    if (Character.isUpperCase(c)) {
                        tempBuilder.append("_");
                    }
                    tempBuilder.append(Character.toLowerCase(c));
                }
                name = tempBuilder.toString();
            }
            buffer.append(name);

            if (value instanceof String) {
                buffer.append(": \"");
                String escapedString = (String) value;
                boolean needsEscape = true;
                boolean hasBackslash = false;
                boolean hasSingleQuote = false;
                boolean hasDoubleQuote = false;
                
                for (int j = 0; j < escapedString.length(); j++) {
                    char c2 = escapedString.charAt(j);
                    // Any character outside printable ASCII (space through tilde) makes
                    // TextFormatEscaper escape the whole string from its UTF-8 bytes, and the
                    // quote and backslash handling below is then skipped.
                    if (c2 < ' ' || c2 > '~') {
                        escapedString = TextFormatEscaper.escapeBytes(escapedString.getBytes(StandardCharsets.UTF_8));
                        needsEscape = false;
                        break;
                    }
                    if (c2 == '"') {
                        hasDoubleQuote = true;
                    } else if (c2 == '\'') {
                        hasSingleQuote = true;
                    } else if (c2 == '\\') {
                        hasBackslash = true;
                    }
                }
                
                if (needsEscape) {
                    // Backslashes are doubled first so that the backslashes added for quotes
                    // afterwards are not doubled again; for example a\b"c becomes a\\b\"c.
                    if (hasBackslash) {
                        escapedString = escapedString.replace("\\", "\\\\");
                    }
                    if (hasSingleQuote) {
                        escapedString = escapedString.replace("'", "\\'");
                    }
                    if (hasDoubleQuote) {
                        escapedString = escapedString.replace("\"", "\\\"");
                    }
                }
                
                buffer.append(escapedString);
                buffer.append('"');
                
            } else if (value instanceof ByteString) {
                buffer.append(": \"");
                String bytes = TextFormatEscaper.escapeBytes(((ByteString) value).toByteArray());
                buffer.append(bytes);
                buffer.append('"');
                
            } else if (value instanceof GeneratedMessageLite) {
                // The nested message's fields are indented two more spaces, and the closing brace
                // goes back to this field's own indent.
                buffer.append(" {");
                appendMessageFields((GeneratedMessageLite) value, buffer, level + 2);
                buffer.append("\n");
                appendIndent(level, buffer);
                buffer.append("}");
                
            } else if (value instanceof Map.Entry) {
                buffer.append(" {");
                Map.Entry entry = (Map.Entry) value;
                // Key and value print as ordinary fields, so a message value opens its own nested
                // block.
                appendField(buffer, level + 2, "key", entry.getKey());
                appendField(buffer, level + 2, "value", entry.getValue());
                buffer.append("\n");
                appendIndent(level, buffer);
                buffer.append("}");
                
            } else {
                // Any other value, such as a number, boolean or enum, is written through its
                // string form.
                buffer.append(": ");
                buffer.append(value);
            }
        }
    }

    public static void appendMessageFields(GeneratedMessageLite message, StringBuilder buffer, int level) {
        HashSet setters = new HashSet();
        HashMap hasMethods = new HashMap();
        TreeMap getMethods = new TreeMap();
        
        // Only methods declared on the concrete message class are scanned. Non-static methods
        // starting with set are recorded as setters by name, whatever their parameters. Public
        // no-argument has and get methods are kept as accessors. The TreeMap makes fields print in
        // sorted order of getter name.
        for (Method method : message.getClass().getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set") && !Modifier.isStatic(method.getModifiers())) {
                    setters.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hasMethods.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        getMethods.put(method.getName(), method);
                    }
                }
            }
        }

        for (Map.Entry getEntry : (Set<Map.Entry>) getMethods.entrySet()) {
            Method hasMethod;
            
            String fieldNameBase = ((String) getEntry.getKey()).substring(3);
            
            // A getter such as getItemsList that returns List prints each element under "Items",
            // which appendField turns into "items". OrBuilderList getters and a bare getList are
            // left to the checks below.
            if (fieldNameBase.endsWith("List") &&
                    !fieldNameBase.endsWith("OrBuilderList") &&
                    !fieldNameBase.equals("List")) {
                
                Method getter = (Method) getEntry.getValue();
                if (getter != null && getter.getReturnType().equals(List.class)) {
                    appendField(buffer, level, fieldNameBase.substring(0, fieldNameBase.length() - 4), GeneratedMessageLite.invokeOrDie(getter, message));
                    continue;
                }
            }
            // Maps work the same way: getLabelsMap prints under "Labels", but only when the getter
            // is public, returns Map and is not marked Deprecated.
            if (fieldNameBase.endsWith("Map") &&
                    !fieldNameBase.equals("Map")) {
                
                Method getter = (Method) getEntry.getValue();
                if (getter != null && getter.getReturnType().equals(Map.class) && !getter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getter.getModifiers())) {
                    appendField(buffer, level, fieldNameBase.substring(0, fieldNameBase.length() - 3), GeneratedMessageLite.invokeOrDie(getter, message));
                    continue;
                }
            }
            // A plain field needs a matching setter. A name ending in Bytes is skipped when a
            // getter without the suffix exists, so getNameBytes is not printed beside getName.
            if (setters.contains("set" + fieldNameBase) &&
                    (!fieldNameBase.endsWith("Bytes") || !getMethods.containsKey("get" + fieldNameBase.substring(0, fieldNameBase.length() - 5)))) {
                
                Method getter = (Method) getEntry.getValue();
                boolean hasValue = true;
                
                hasMethod = (Method) hasMethods.get("has" + fieldNameBase);
                
                if (getter != null) {
                    Object value = GeneratedMessageLite.invokeOrDie(getter, message);
                    
                    // With no has* method, a field prints only when it is non-default: true,
                    // non-zero int, raw bits not zero (so -0.0 prints), non-empty string or bytes,
                    // enum ordinal not 0. A message must not be the same instance
                    // getDefaultInstanceForType() returns. Other types, such as Long, always print.
                    if (hasMethod == null) {
                        if (value instanceof Boolean) {
                            hasValue = ((Boolean) value).booleanValue();
                        } else if (value instanceof Integer) {
                            hasValue = ((Integer) value).intValue() != 0;
                        } else if (value instanceof Float) {
                            hasValue = Float.floatToRawIntBits(((Float) value).floatValue()) != 0;
                        } else if (value instanceof Double) {
                            hasValue = Double.doubleToRawLongBits(((Double) value).doubleValue()) != 0;
                        } else if (value instanceof String) {
                            hasValue = !value.equals("");
                        } else if (value instanceof ByteString) {
                            hasValue = !value.equals(ByteString.EMPTY);
                        } else if (value instanceof MessageLite) {
                            hasValue = (value != ((MessageLite) value).getDefaultInstanceForType());
                        } else if (value instanceof Enum) {
                            hasValue = ((Enum) value).ordinal() != 0;
                        }
                    } else {
                        // When a has method exists, its answer alone decides, so a field
                        // explicitly set to its default value still prints.
                        hasValue = ((Boolean) GeneratedMessageLite.invokeOrDie(hasMethod, message)).booleanValue();
                    }
                    
                    if (!hasValue) {
                        continue;
                    }
                    appendField(buffer, level, fieldNameBase, value);
                }
            }
        }
        
        // Unknown fields come last, at the same depth as this message's known fields.
        UnknownFieldSetLite unknownFields = message.unknownFields;
        if (unknownFields != null) {
            unknownFields.printWithIndent(buffer, level);
        }
    }

    /**
     * Appends level spaces in chunks of at most 80: level 170 appends 80, then 80, then 10. A
     * level of zero or less appends nothing.
     */
    public static void appendIndent(int level, StringBuilder buffer) {
        int remaining = level;
        while (remaining > 0) {
            int size = remaining > SPACES.length ? SPACES.length : remaining;
            buffer.append(SPACES, 0, size);
            remaining -= size;
        }
    }
}
