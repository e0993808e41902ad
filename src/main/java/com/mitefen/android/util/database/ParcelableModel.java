/*
 * Base class for ActiveAndroid models that must pass through a Parcel. It carries the database row
 * id across so the rebuilt object still refers to its saved row. writeToParcel writes a single
 * long, and readFromParcel reads it back from the same position, so any override must keep that
 * order.
 */
package com.mitefen.android.util.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;

import java.lang.reflect.Field;

public abstract class ParcelableModel extends com.activeandroid.Model implements Parcelable
{
//----------------------------------------------------------------------------------------------------------------------
   public ParcelableModel()
   {
      super();
   }

//----------------------------------------------------------------------------------------------------------------------
   protected ParcelableModel( Parcel parcel )
   {
      this();
      readFromParcel( parcel );
   }

//----------------------------------------------------------------------------------------------------------------------
   private void setModelId( Long value )
   {
      try
      {
         // Model keeps its id in a private field with no setter, so reflection sets it directly.
         // If the field cannot be found or set, construction fails with a RuntimeException.
         Field idField = Model.class.getDeclaredField("mId");
         idField.setAccessible( true );
         idField.set( this, value );
      }
      catch ( Exception e )
      {
         throw new RuntimeException( "Reflection failed to get the Active Android ID", e );
      }
   }

//----------------------------------------------------------------------------------------------------------------------
   protected final void readFromParcel( Parcel parcel )
   {
      long databaseIdValue = parcel.readLong();
      // -1 marks a model that was never saved, and in that case the id stays unset instead of
      // becoming -1.
      if ( databaseIdValue != -1 )
      {
         setModelId( databaseIdValue );
      }
   }

//----------------------------------------------------------------------------------------------------------------------
   @Override
   public int describeContents()
   {
      // 0 means the parcel holds no special objects such as file descriptors.
      return 0;
   }

//----------------------------------------------------------------------------------------------------------------------
   @Override
   public void writeToParcel( Parcel dest, int flags )
   {
      // An unsaved model has a null id, which is written as -1 so the long slot is always present.
      // For example, a saved row with id 12 writes 12, and an unsaved model writes -1.
      Long id = getId() != null ? getId() : -1L;
      dest.writeLong( id );
   }

}
