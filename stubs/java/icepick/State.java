// Stand-in for Icepick (frankiesardo:icepick is not served): a small working replacement. Marks a
// field whose value Icepick.saveInstanceState/restoreInstanceState keep across recreation.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
