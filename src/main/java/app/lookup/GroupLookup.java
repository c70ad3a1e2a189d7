package app.lookup;

import text.Group;
import text.GroupContainer;
import text.NamedGroupContainer;

import runtime.Intrinsics;

import lang.SinceVersion;

import nullness.NonNull;
import nullness.Nullable;

/**
 * Set of functions for lookup into a {@link GroupContainer} with easier access.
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
	@SinceVersion(version = "1.2")
	public static final @Nullable Group getGroupByName(@NonNull GroupContainer container, @NonNull String name) {

		// "<this>" names the container as the receiver in the null-check message. Both arguments
		// must be non-null.
		Intrinsics.checkNotNullParameter(container, "<this>");
		Intrinsics.checkNotNullParameter(name, "name");

		// Containers without lookup by name throw instead of returning null, so a null result
		// comes only from the named container's own lookup.
		if (! (container instanceof NamedGroupContainer)) {
			throw new UnsupportedOperationException(
					"Retrieving groups by name is not supported on this platform.");
		}

		return ((NamedGroupContainer) container).get(name);
	}
}
