/*
 * Lets ActiveAndroid store AtomicBoolean fields in a Boolean column, unwrapping the value on write
 * and wrapping it in a new AtomicBoolean on read.
 */
package com.mitefen.android.util.database;

import com.activeandroid.serializer.TypeSerializer;

import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicBooleanDatabaseSerializer extends TypeSerializer
{
//----------------------------------------------------------------------------------------------------------------------
@Override
public Class<?> getDeserializedType()
{
   return AtomicBoolean.class;
}

//----------------------------------------------------------------------------------------------------------------------
@Override
public Class<?> getSerializedType()
{
   return Boolean.class;
}

//----------------------------------------------------------------------------------------------------------------------
public Boolean serializeValue( Object value )
{
   // A null field is stored as false, so this serializer never writes null to the column.
   if ( value == null )
      return false;

   return ( (AtomicBoolean) value ).get();
}

//----------------------------------------------------------------------------------------------------------------------
public AtomicBoolean deserializeValue( Object value )
{
   // A null column value also reads back as a new AtomicBoolean(false), so the model field is
   // never null after a load.
   if ( value == null )
      return new AtomicBoolean( false );

   // Each read creates a new AtomicBoolean, which is not shared with any other model instance.
   return new AtomicBoolean( (Boolean) value );
}

//----------------------------------------------------------------------------------------------------------------------
@Override
public Object serialize( Object value )
{
   // The generic hooks only delegate to the typed helpers, which callers can also use directly.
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
