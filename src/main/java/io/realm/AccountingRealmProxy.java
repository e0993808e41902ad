/*
 * Backs the Accounting model with a database row. A proxy subclass overrides the four field
 * accessors so that reads and writes go through the row held in proxyState. Each field is found by
 * a column index that AccountingColumnInfo looks up by name. F_ must run before any accessor,
 * because columnInfo and proxyState are null until it does. The static methods describe the
 * expected schema, build column info from an OsSchemaInfo, and copy a plain Accounting into a
 * realm through copyOrUpdate and then copy, sharing a cache map so that each source gets one copy.
 * equals and hashCode use a name string, the table name and the row index, not field values.
 */
package io.realm;

import com.mitefen.android.social.Accounting;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Field values live in the row, not in the inherited Accounting fields.
 */
public class AccountingRealmProxy extends Accounting
    implements RealmObjectProxy, AccountingRealmProxyInterface {

  /**
   * Keeps one column index per persisted field, each resolved by name against the "Accounting"
   * object schema; super(4) matches the four indexes.
   */
  static final class AccountingColumnInfo extends ColumnInfo {
    long memberSinceIndex;
    long recipeScanCreditBalanceIndex;
    long proExpirationDateIndex;
    long userLevelIndex;

    AccountingColumnInfo(OsSchemaInfo schemaInfo) {
      super(4);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("Accounting");
      this.memberSinceIndex = a("memberSince", objectSchemaInfo);
      this.recipeScanCreditBalanceIndex = a("recipeScanCreditBalance", objectSchemaInfo);
      this.proExpirationDateIndex = a("proExpirationDate", objectSchemaInfo);
      this.userLevelIndex = a("userLevel", objectSchemaInfo);
    }

    // Copies the column indexes from src into dst.
    @Override
    protected final void a(ColumnInfo src, ColumnInfo dst) {
      // Both arguments must be AccountingColumnInfo or the casts throw ClassCastException; all
      // four indexes are overwritten, so dst then resolves the same columns as src.
      final AccountingColumnInfo srcInfo = (AccountingColumnInfo) src;
      final AccountingColumnInfo dstInfo = (AccountingColumnInfo) dst;
      dstInfo.memberSinceIndex = srcInfo.memberSinceIndex;
      dstInfo.recipeScanCreditBalanceIndex = srcInfo.recipeScanCreditBalanceIndex;
      dstInfo.proExpirationDateIndex = srcInfo.proExpirationDateIndex;
      dstInfo.userLevelIndex = srcInfo.userLevelIndex;
    }
  }

  /**
   * Built once when the class loads; FIELD_NAMES lists the same names in the same order.
   */
  private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  private static final List<String> FIELD_NAMES;
  static {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("memberSince");
    fieldNames.add("recipeScanCreditBalance");
    fieldNames.add("proExpirationDate");
    fieldNames.add("userLevel");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * Both stay null until F_ assigns them, and the accessors dereference them without checks.
   */
  private AccountingColumnInfo columnInfo;
  private ProxyState<Accounting> proxyState;

  AccountingRealmProxy() {
    proxyState.f();
  }

  // Binds this proxy to the column info, row and realm of the current object context.
  @Override
  public void F_() {
    // A later call keeps the first binding.
    if (this.proxyState != null) {
      return;
    }

    final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.f.get();
    this.columnInfo = (AccountingColumnInfo) context.c();
    this.proxyState = new ProxyState<Accounting>(this);
    proxyState.a(context.a());
    proxyState.a(context.b());
    proxyState.a(context.d());
    proxyState.a(context.e());
  }

  @Override
  @SuppressWarnings("cast")
  public Date realmGet$memberSince() {
    this.proxyState.a().a();
    // There is no null check here; the setter refuses null for this column.
    return (java.util.Date) this.proxyState.b().e(columnInfo.memberSinceIndex);
  }

  @Override
  public void realmSet$memberSince(Date value) {
    // There are two write paths. When e() is true, the value goes through row.a() with row.b() and
    // a trailing true. Otherwise the a().a() step runs first and the row is written directly.
    if (this.proxyState.e()) {
      // If c() is false the value is dropped silently, and this return comes before the null
      // check, so a null passes here without an exception.
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'memberSince' to null.");
      }
      row.a().a(columnInfo.memberSinceIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    if (value == null) {
      throw new IllegalArgumentException("Trying to set non-nullable field 'memberSince' to null.");
    }
    this.proxyState.b().a(columnInfo.memberSinceIndex, value);
  }

  @Override
  public int realmGet$recipeScanCreditBalance() {
    this.proxyState.a().a();
    return (int) this.proxyState.b().d(columnInfo.recipeScanCreditBalanceIndex);
  }

  @Override
  public void realmSet$recipeScanCreditBalance(int value) {
    if (this.proxyState.e()) {
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      // An int cannot be null, so neither path checks for it.
      row.a().a(columnInfo.recipeScanCreditBalanceIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    this.proxyState.b().a(columnInfo.recipeScanCreditBalanceIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public Date realmGet$proExpirationDate() {
    this.proxyState.a().a();
    // Checks the row's b() for this column first and returns null when it is true; the memberSince
    // getter has no such step.
    if (this.proxyState.b().b(columnInfo.proExpirationDateIndex)) {
      return null;
    }
    return (java.util.Date) this.proxyState.b().e(columnInfo.proExpirationDateIndex);
  }

  @Override
  public void realmSet$proExpirationDate(Date value) {
    if (this.proxyState.e()) {
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      // Only this field accepts null: it goes to the three-argument a() in this branch and to the
      // row's c() in the other, where the other setters throw.
      if (value == null) {
        row.a().a(columnInfo.proExpirationDateIndex, row.b(), true);
        return;
      }
      row.a().a(columnInfo.proExpirationDateIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    if (value == null) {
      this.proxyState.b().c(columnInfo.proExpirationDateIndex);
      return;
    }
    this.proxyState.b().a(columnInfo.proExpirationDateIndex, value);
  }

  @Override
  public String realmGet$userLevel() {
    this.proxyState.a().a();
    return (java.lang.String) this.proxyState.b().f(columnInfo.userLevelIndex);
  }

  @Override
  public void realmSet$userLevel(String value) {
    if (this.proxyState.e()) {
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'userLevel' to null.");
      }
      row.a().a(columnInfo.userLevelIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    if (value == null) {
      throw new IllegalArgumentException("Trying to set non-nullable field 'userLevel' to null.");
    }
    this.proxyState.b().a(columnInfo.userLevelIndex, value);
  }

  @SuppressWarnings("cast")
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Accounting");
    builder.a("memberSince", RealmFieldType.DATE, false, false, true);
    builder.a("recipeScanCreditBalance", RealmFieldType.INTEGER, false, false, true);
    // The last flag is false only for proExpirationDate, the one field whose setter takes null.
    builder.a("proExpirationDate", RealmFieldType.DATE, false, false, false);
    builder.a("userLevel", RealmFieldType.STRING, false, false, true);
    return builder.a();
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedObjectSchemaInfo;
  }

  public static AccountingColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new AccountingColumnInfo(schemaInfo);
  }

  public static String getTableName() {
    return "class_Accounting";
  }

  @SuppressWarnings("cast")
  public static Accounting copyOrUpdate(Realm realm, Accounting object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
    // A proxy with a non-null proxyState.a() is already attached. If its c field differs from this
    // realm's, the method throws. If its b() equals this realm's b(), the object is returned as
    // is.
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (proxy.H_().a() != null) {
        BaseRealm otherRealm = proxy.H_().a();
        if (otherRealm.c != realm.c) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
              " threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.b().equals(realm.b())) {
          return object;
        }
      }
    }
    BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.f.get();
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (Accounting) cachedRealmObject;
    } else {
      return copy(realm, object, update, cache);
    }
  }

  @SuppressWarnings("cast")
  public static Accounting copy(Realm realm, Accounting newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (Accounting) cachedRealmObject;
    } else {
      // The new object goes into the cache before its fields are filled, so any later lookup of
      // the same source finds it.
      Accounting realmObject = realm.a(Accounting.class, false, Collections.<String>emptyList());
      cache.put(newObject, (RealmObjectProxy) realmObject);

      // The source must implement AccountingRealmProxyInterface. Fields move through the setters,
      // so a null memberSince or userLevel can throw here.
      AccountingRealmProxyInterface realmObjectSource = (AccountingRealmProxyInterface) newObject;
      AccountingRealmProxyInterface realmObjectCopy = (AccountingRealmProxyInterface) realmObject;

      realmObjectCopy.realmSet$memberSince(realmObjectSource.realmGet$memberSince());
      realmObjectCopy.realmSet$recipeScanCreditBalance(realmObjectSource.realmGet$recipeScanCreditBalance());
      realmObjectCopy.realmSet$proExpirationDate(realmObjectSource.realmGet$proExpirationDate());
      realmObjectCopy.realmSet$userLevel(realmObjectSource.realmGet$userLevel());
      return realmObject;
    }
  }

  @Override
  public ProxyState<?> H_() {
    return this.proxyState;
  }

  @Override
  @SuppressWarnings("cast")
  public int hashCode() {
    // Example, with both strings null and rowIndex 5: 17*31=527, 527*31=16337, plus 5 gives 16342.
    // The shift and XOR fold the high 32 bits of the long into the low ones.
    String realmName = proxyState.a().b();
    String tableName = proxyState.b().a().h();
    long rowIndex = proxyState.b().b();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  @SuppressWarnings("cast")
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so only another AccountingRealmProxy can match, never
    // a plain Accounting.
    if (o == null || getClass() != o.getClass()) return false;

    AccountingRealmProxy aAccounting = (AccountingRealmProxy)o;

    String path = proxyState.a().b();
    String otherPath = aAccounting.proxyState.a().b();
    // Two nulls count as equal; a single null does not.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.b().a().h();
    String otherTableName = aAccounting.proxyState.b().a().h();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    // Field contents are never compared; two proxies on the same row, table and name are equal.
    if (proxyState.b().b() != aAccounting.proxyState.b().b()) return false;

    return true;
  }

  @Override
  public String toString() {
    // When RealmObject.a returns false, the fixed text is returned before any getter runs.
    if (!RealmObject.a(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("Accounting = proxy[");
    stringBuilder.append("{memberSince:");
    stringBuilder.append(realmGet$memberSince());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{recipeScanCreditBalance:");
    stringBuilder.append(realmGet$recipeScanCreditBalance());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{proExpirationDate:");
    // Example: Accounting =
    // proxy[{memberSince:...},{recipeScanCreditBalance:3},{proExpirationDate:null},{userLevel:...}].
    // A set date is read twice here.
    stringBuilder.append(realmGet$proExpirationDate() != null ? realmGet$proExpirationDate() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{userLevel:");
    stringBuilder.append(realmGet$userLevel());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

}
