/*
 * Lets ActiveAndroid store HtmlEscapedString fields in a String column, writing the text through
 * toString() and rebuilding the object on read after HTML decoding.
 */
package com.mitefen.android.util.database;

import android.text.Html;

import com.activeandroid.serializer.TypeSerializer;
import com.mitefen.android.util.HtmlEscapedString;

/**
 * The round trip is not symmetric. Writes store toString() as is, while reads decode HTML through
 * Html.fromHtml; for example, a stored "&amp;" reads back as "&".
 */
public class HtmlEscapedStringDatabaseSerializer extends TypeSerializer
{
//----------------------------------------------------------------------------------------------------------------------
@Override
public Class<?> getDeserializedType()
{
   return HtmlEscapedString.class;
}

//----------------------------------------------------------------------------------------------------------------------
@Override
public Class<?> getSerializedType()
{
   return String.class;
}

//----------------------------------------------------------------------------------------------------------------------
public String serializeValue( Object value )
{
   // Null passes through in both directions, so a null field stays null in the column and comes
   // back as null.
   if ( value == null )
      return null;

   return value.toString();
}

//----------------------------------------------------------------------------------------------------------------------
public HtmlEscapedString deserializeValue( Object value )
{
   if ( value == null )
      return null;

   // Html.fromHtml returns styled text, and toString() drops the style spans and keeps only the
   // characters, so a stored "<b>Hi</b>" reads back as "Hi".
   return new HtmlEscapedString( Html.fromHtml( value.toString() )
                                                       .toString() );
}

//----------------------------------------------------------------------------------------------------------------------
@Override
public Object serialize( Object value )
{
   // Delegates to serializeValue, so typed and untyped callers share one code path.
   return serializeValue( value );
}

//----------------------------------------------------------------------------------------------------------------------
@Override
public Object deserialize( Object value )
{
   return deserializeValue( value );
}

//----------------------------------------------------------------------------------------------------------------------
}
