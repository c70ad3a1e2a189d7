package app.lookup;

import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchNamedGroupCollection;

import kotlin.jvm.internal.Intrinsics;

import kotlin.SinceKotlin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Set of functions for lookup into a {@link MatchGroupCollection} with easier access.
 * 
 */
public final class GroupLookup {

	/**
	 * Returns a group from the group container by using it's own name identifier.
	 * <p>
	 * We access the group by using its corresponding name.
	 * </p>
	 * 
	 * @param container
	 *            what we query
	 * @param name
	 *            the name of the group
	 * @return group accessed using it's name, else {@code null} if it don't exists
	 * 
	 * @throws UnsupportedOperationException
	 *             if access not possible/supported
	 */
	@SinceKotlin(version = "1.2")
	public static final @Nullable MatchGroup getGroupByName(@NonNull MatchGroupCollection container, @NonNull String name) {

		// "<this>" names the container as the receiver in the null-check message. Both arguments
		// must be non-null.
		Intrinsics.checkNotNullParameter(container, "<this>");
		Intrinsics.checkNotNullParameter(name, "name");

		// Containers without lookup by name throw instead of returning null, so a null result
		// comes only from the named container's own lookup.
		if (! (container instanceof MatchNamedGroupCollection)) {
			throw new UnsupportedOperationException(
					"Retrieving groups by name is not supported on this platform.");
		}

		return ((MatchNamedGroupCollection) container).get(name);
	}
}
