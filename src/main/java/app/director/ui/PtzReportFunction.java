/*
 * A Kotlin Function1 that sends a string to DirectorActivity.postTextToView with a fixed activity
 * and TextView. Its extra fields hold callable-reference metadata: receiver, owner class, method
 * name, signature, arity and flags. equals and hashCode use only that metadata. As a result, two
 * instances with different id, activity or view compare equal and hash alike.
 */
package app.director.ui;

import android.widget.TextView;

import com.fenviria.switcher.director.DirectorActivity;

import java.io.Serializable;

public final class PtzReportFunction implements kotlin.jvm.functions.Function1, Serializable {
    /**
     * Selects a case in invoke, but every case, including the fallback, makes the same call.
     */
    public final int id;
    public final DirectorActivity activity;
    public final TextView view;
    public final Object owner;
    public final Class targetClass;
    public final String methodName;
    public final String signature;
    public final boolean isAsync;
    public final int arity;
    public final int flags;

    public PtzReportFunction(int id, TextView view, DirectorActivity activity) {
        this.id = id;
        this.activity = activity;
        this.view = view;
        // NO_RECEIVER marks no bound receiver; the value takes part in equals and hashCode.
        this.owner = kotlin.jvm.internal.CallableReference.NO_RECEIVER;
        this.targetClass = DirectorActivity.class;
        this.methodName = "report";
        this.signature = "ptzPanel$report(Lcom/fenviria/switcher/director/DirectorActivity;Landroid/widget/TextView;Ljava/lang/String;)Z";
        this.isAsync = false;
        this.arity = 1;
        this.flags = 4;
    }

    @Override
    public final Object invoke(Object p1) {
        switch(id) {
            case 0:
                DirectorActivity.postTextToView(activity, view, (String) p1);
                return kotlin.Unit.INSTANCE;
            case 1:
                DirectorActivity.postTextToView(activity, view, (String) p1);
                return kotlin.Unit.INSTANCE;
            case 2:
                DirectorActivity.postTextToView(activity, view, (String) p1);
                return kotlin.Unit.INSTANCE;
        }
        DirectorActivity.postTextToView(activity, view, (String) p1);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PtzReportFunction)) {
            return false;
        } else {
            PtzReportFunction that = (PtzReportFunction)other;
            // Checks isAsync, arity, flags, owner, targetClass, methodName and signature in that
            // order, stopping at the first difference; id, activity and view are never compared.
            return this.isAsync != that.isAsync ? false : (this.arity != that.arity ? false : (this.flags != that.flags ? false : (!kotlin.jvm.internal.Intrinsics.areEqual(this.owner, that.owner) ? false : (!kotlin.jvm.internal.Intrinsics.areEqual(this.targetClass, that.targetClass) ? false : (!this.methodName.equals(that.methodName) ? false : this.signature.equals(that.signature))))));
        }
    }

    @Override
    public final int hashCode() {
        Object ownerRef = this.owner;
        int ownerHash = ownerRef != null ? ownerRef.hashCode() : 0;
        Class target = this.targetClass;
        int targetHash = target != null ? target.hashCode() : 0;
        // 31-multiplier combination in the same field order as equals; a null owner or class adds
        // 0.
        int result = ((ownerHash * 31 + targetHash) * 31 + this.methodName.hashCode()) * 31 + this.signature.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        int asyncHash = this.isAsync ? 1231 : 1237;
        return ((result * 31 + asyncHash) * 31 + this.arity) * 31 + this.flags;
    }

    @Override
    public final String toString() {
        Object[] interfaces = getClass().getGenericInterfaces();
        String name = interfaces[0].toString();
        // The prefix "kotlin.jvm.functions." is 21 characters, so a name such as
        // "kotlin.jvm.functions.Function1" is cut to "Function1". Any other name is returned
        // whole.
        return name.startsWith("kotlin.jvm.functions.")
                ? name.substring(21)
                : name;
    }
}
