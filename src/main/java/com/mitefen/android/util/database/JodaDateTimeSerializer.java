/*
 * Lets ActiveAndroid store Joda DateTime fields as a long column of milliseconds since the Unix
 * epoch and rebuild them on read.
 */
package com.mitefen.android.util.database;

import com.activeandroid.serializer.TypeSerializer;

import org.joda.time.DateTime;

public final class JodaDateTimeSerializer extends TypeSerializer
{
//----------------------------------------------------------------------------------------------------------------------
@Override
public Class<?> getDeserializedType()
{
   return DateTime.class;
}

//----------------------------------------------------------------------------------------------------------------------
@Override
public Class<?> getSerializedType()
{
   return long.class;
}

//----------------------------------------------------------------------------------------------------------------------
public Long serializeValue( Object value )
{
   // Null stays null, even though getSerializedType names the primitive long.
   if ( value == null )
      return null;

   // Only the instant is stored, so the DateTime's time zone is lost on write.
   return ( (DateTime) value ).getMillis();
}

//----------------------------------------------------------------------------------------------------------------------
public DateTime deserializeValue( Object value )
{
   if ( value == null )
      return null;

   // new DateTime() starts in the default zone and withMillis swaps in the stored instant. So a
   // stored 0 reads back as the start of 1970 UTC, expressed in the device's default zone.
   return new DateTime().withMillis( (Long) value );
}

//----------------------------------------------------------------------------------------------------------------------
@Override
public Object serialize( Object value )
{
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
