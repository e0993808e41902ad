/*
 * Backs the Counts model with a database row. Five int accessors are overridden so that reads and
 * writes go through the row in proxyState, at indexes that CountsColumnInfo resolves by name from
 * the "Counts" schema. F_ must bind proxyState and columnInfo before any accessor runs. The static
 * methods describe the expected schema of five integer columns, build column info, and copy a
 * plain Counts into a realm through copyOrUpdate and then copy, with a shared cache that maps each
 * source to a single copy. hashCode comes from a name string, the table name and the row index,
 * not from the counts.
 */
package io.realm;

import com.mitefen.android.social.Counts;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The counts are kept in the row, not in inherited fields.
 */
public class CountsRealmProxy extends Counts
    implements RealmObjectProxy, CountsRealmProxyInterface {

  /**
   * super(5) matches the five indexes assigned below, each looked up by its field name.
   */
  static final class CountsColumnInfo extends ColumnInfo {
    long followingCountIndex;
    long followersCountIndex;
    long publicRecipeCountIndex;
    long privateRecipeCountIndex;
    long totalRecipeCountIndex;

    CountsColumnInfo(OsSchemaInfo schemaInfo) {
      super(5);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("Counts");
      this.followingCountIndex = a("followingCount", objectSchemaInfo);
      this.followersCountIndex = a("followersCount", objectSchemaInfo);
      this.publicRecipeCountIndex = a("publicRecipeCount", objectSchemaInfo);
      this.privateRecipeCountIndex = a("privateRecipeCount", objectSchemaInfo);
      this.totalRecipeCountIndex = a("totalRecipeCount", objectSchemaInfo);
    }

    // Copies the column indexes from src into dst.
    @Override
    protected final void a(ColumnInfo src, ColumnInfo dst) {
      // The casts throw ClassCastException unless both arguments are CountsColumnInfo; all five
      // indexes are copied, so dst then resolves the same columns.
      final CountsColumnInfo srcInfo = (CountsColumnInfo) src;
      final CountsColumnInfo dstInfo = (CountsColumnInfo) dst;
      dstInfo.followingCountIndex = srcInfo.followingCountIndex;
      dstInfo.followersCountIndex = srcInfo.followersCountIndex;
      dstInfo.publicRecipeCountIndex = srcInfo.publicRecipeCountIndex;
      dstInfo.privateRecipeCountIndex = srcInfo.privateRecipeCountIndex;
      dstInfo.totalRecipeCountIndex = srcInfo.totalRecipeCountIndex;
    }
  }

  /**
   * Created when the class loads; FIELD_NAMES below lists the same five names in the same order.
   */
  private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  private static final List<String> FIELD_NAMES;
  static {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("followingCount");
    fieldNames.add("followersCount");
    fieldNames.add("publicRecipeCount");
    fieldNames.add("privateRecipeCount");
    fieldNames.add("totalRecipeCount");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * Null until F_ assigns them, and the accessors depend on that having happened.
   */
  private CountsColumnInfo columnInfo;
  private ProxyState<Counts> proxyState;

  CountsRealmProxy() {
    proxyState.f();
  }

  // Binds this proxy to the column info, row and realm of the current object context.
  @Override
  public void F_() {
    // A second call leaves the existing binding untouched.
    if (this.proxyState != null) {
      return;
    }

    final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.f.get();
    // Column info comes from context.c(); the other four context values go to proxyState in a, b,
    // d, e order.
    this.columnInfo = (CountsColumnInfo) context.c();
    this.proxyState = new ProxyState<Counts>(this);
    proxyState.a(context.a());
    proxyState.a(context.b());
    proxyState.a(context.d());
    proxyState.a(context.e());
  }

  @Override
  public int realmGet$followingCount() {
    this.proxyState.a().a();
    // The value that d() returns is narrowed by the int cast.
    return (int) this.proxyState.b().d(columnInfo.followingCountIndex);
  }

  @Override
  public void realmSet$followingCount(int value) {
    // When e() is true, the write goes through row.a() with row.b() and a trailing true, and it is
    // skipped silently if c() is false. Otherwise the a().a() step runs first and the row is
    // written directly. The other four setters have the same shape.
    if (this.proxyState.e()) {
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      row.a().a(columnInfo.followingCountIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    this.proxyState.b().a(columnInfo.followingCountIndex, value);
  }

  @Override
  public int realmGet$followersCount() {
    this.proxyState.a().a();
    return (int) this.proxyState.b().d(columnInfo.followersCountIndex);
  }

  @Override
  public void realmSet$followersCount(int value) {
    if (this.proxyState.e()) {
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      row.a().a(columnInfo.followersCountIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    this.proxyState.b().a(columnInfo.followersCountIndex, value);
  }

  @Override
  public int realmGet$publicRecipeCount() {
    this.proxyState.a().a();
    return (int) this.proxyState.b().d(columnInfo.publicRecipeCountIndex);
  }

  @Override
  public void realmSet$publicRecipeCount(int value) {
    if (this.proxyState.e()) {
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      row.a().a(columnInfo.publicRecipeCountIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    this.proxyState.b().a(columnInfo.publicRecipeCountIndex, value);
  }

  @Override
  public int realmGet$privateRecipeCount() {
    this.proxyState.a().a();
    return (int) this.proxyState.b().d(columnInfo.privateRecipeCountIndex);
  }

  @Override
  public void realmSet$privateRecipeCount(int value) {
    if (this.proxyState.e()) {
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      row.a().a(columnInfo.privateRecipeCountIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    this.proxyState.b().a(columnInfo.privateRecipeCountIndex, value);
  }

  @Override
  public int realmGet$totalRecipeCount() {
    this.proxyState.a().a();
    return (int) this.proxyState.b().d(columnInfo.totalRecipeCountIndex);
  }

  @Override
  public void realmSet$totalRecipeCount(int value) {
    if (this.proxyState.e()) {
      if (!this.proxyState.c()) {
        return;
      }
      Row row = this.proxyState.b();
      row.a().a(columnInfo.totalRecipeCountIndex, row.b(), value, true);
      return;
    }

    this.proxyState.a().a();
    this.proxyState.b().a(columnInfo.totalRecipeCountIndex, value);
  }

  @SuppressWarnings("cast")
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Counts");
    // All five columns are INTEGER with the same flags, so no setter needs a null branch.
    builder.a("followingCount", RealmFieldType.INTEGER, false, false, true);
    builder.a("followersCount", RealmFieldType.INTEGER, false, false, true);
    builder.a("publicRecipeCount", RealmFieldType.INTEGER, false, false, true);
    builder.a("privateRecipeCount", RealmFieldType.INTEGER, false, false, true);
    builder.a("totalRecipeCount", RealmFieldType.INTEGER, false, false, true);
    return builder.a();
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedObjectSchemaInfo;
  }

  public static CountsColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new CountsColumnInfo(schemaInfo);
  }

  public static String getTableName() {
    // The "class_" prefix followed by the model name.
    return "class_Counts";
  }

  @SuppressWarnings("cast")
  public static Counts copyOrUpdate(Realm realm, Counts object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
    // For an attached proxy, a c field that differs from this realm's throws, and matching b()
    // values return the object itself with no copy.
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
    // Reuses a copy made earlier with the same cache; copy repeats this lookup.
    if (cachedRealmObject != null) {
      return (Counts) cachedRealmObject;
    } else {
      return copy(realm, object, update, cache);
    }
  }

  @SuppressWarnings("cast")
  public static Counts copy(Realm realm, Counts newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (Counts) cachedRealmObject;
    } else {
      // Cached before the fields are filled, so the source maps to exactly one new object even if
      // it is reached again.
      Counts realmObject = realm.a(Counts.class, false, Collections.<String>emptyList());
      cache.put(newObject, (RealmObjectProxy) realmObject);

      CountsRealmProxyInterface realmObjectSource = (CountsRealmProxyInterface) newObject;
      CountsRealmProxyInterface realmObjectCopy = (CountsRealmProxyInterface) realmObject;

      // Ints are copied with no null handling; the source and the copy must both implement
      // CountsRealmProxyInterface or the casts throw.
      realmObjectCopy.realmSet$followingCount(realmObjectSource.realmGet$followingCount());
      realmObjectCopy.realmSet$followersCount(realmObjectSource.realmGet$followersCount());
      realmObjectCopy.realmSet$publicRecipeCount(realmObjectSource.realmGet$publicRecipeCount());
      realmObjectCopy.realmSet$privateRecipeCount(realmObjectSource.realmGet$privateRecipeCount());
      realmObjectCopy.realmSet$totalRecipeCount(realmObjectSource.realmGet$totalRecipeCount());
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
    // Example: a null name, a null table name and rowIndex 2 give 17*31*31 + 2 = 16339. A rowIndex
    // of 2^32 folds to 1 through rowIndex ^ (rowIndex >>> 32), giving 16338.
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
  public String toString() {
    // When RealmObject.a returns false, the fixed text is returned and no getter is called.
    if (!RealmObject.a(this)) {
      return "Invalid object";
    }
    // Example: Counts =
    // proxy[{followingCount:2},{followersCount:7},{publicRecipeCount:4},{privateRecipeCount:1},{totalRecipeCount:5}].
    StringBuilder stringBuilder = new StringBuilder("Counts = proxy[");
    stringBuilder.append("{followingCount:");
    stringBuilder.append(realmGet$followingCount());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{followersCount:");
    stringBuilder.append(realmGet$followersCount());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{publicRecipeCount:");
    stringBuilder.append(realmGet$publicRecipeCount());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{privateRecipeCount:");
    stringBuilder.append(realmGet$privateRecipeCount());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{totalRecipeCount:");
    stringBuilder.append(realmGet$totalRecipeCount());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

}
