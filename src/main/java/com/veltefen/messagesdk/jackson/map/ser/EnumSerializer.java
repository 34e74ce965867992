/*
 * Keeps this package name for the std enum serializer, passing the given EnumValues straight to
 * its constructor.
 */
package com.veltefen.messagesdk.jackson.map.ser;

import com.veltefen.messagesdk.jackson.map.annotate.JacksonStdImpl;
import com.veltefen.messagesdk.jackson.map.util.EnumValues;

@Deprecated
@JacksonStdImpl
public class EnumSerializer extends com.veltefen.messagesdk.jackson.map.ser.std.EnumSerializer
{
    public EnumSerializer(EnumValues v) {
        super(v);
    }
}
