package app.consent.request;

import f.f.g.v.b;

import j.k0.d.u;

/**
 * Pair of id lists, enabled and disabled. Both are required, and equality compares each list by
 * its own equals.
 */
public final class QueryStringItemsList {
    @b("enabled")
    private final f.f.g.f_2 enabled;
    @b("disabled")
    private final f.f.g.f_2 disabled;

    public QueryStringItemsList(f.f.g.f_2 enabledList, f.f.g.f_2 disabledList) {
        u.e(enabledList, "enabledList");
        u.e(disabledList, "disabledList");
        this.enabled = enabledList;
        this.disabled = disabledList;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueryStringItemsList)) {
            return false;
        }
        QueryStringItemsList queryStringItemsList = (QueryStringItemsList) other;
        if (!u.a(enabled, queryStringItemsList.enabled)) {
            return false;
        }
        if (!u.a(disabled, queryStringItemsList.disabled)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Order matters: swapping the enabled and disabled lists gives unequal objects and, in
        // general, a different hash.
        return (this.enabled.hashCode() * 31) + this.disabled.hashCode();
    }

    @Override
    public String toString() {
        f.f.g.f_2 enabledList = this.enabled;
        f.f.g.f_2 disabledList = this.disabled;
        StringBuilder sb = new StringBuilder();
        sb.append("QueryStringItemsList(enabledList=");
        sb.append(enabledList);
        sb.append(", disabledList=");
        sb.append(disabledList);
        sb.append(")");
        return sb.toString();
    }
}
