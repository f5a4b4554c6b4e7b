/*
 * Provider whose get() defers one of three Firebase component calls until requested, with kind
 * choosing the call and source supplying its argument.
 */
package unnamed;

import com.google.firebase.components.ComponentDiscovery;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

public final class ComponentProvider implements Provider
{
	public final int kind;
	public final Object source;

	public ComponentProvider(Object source, int kind)
	{
		this.kind = kind;
		this.source = source;
	}

	@Override
	public final Object get()
	{
		int selector = this.kind;
		Object component = this.source;

		switch (selector)
		{
			case 0:
				return ComponentRuntime.c((ComponentRegistrar) component);
			case 1:
				return ComponentRuntime.Builder.a((ComponentRegistrar) component);
			// Kinds 0 and 1 need a ComponentRegistrar source; any other kind casts it to String
			// instead.
			default:
				return ComponentDiscovery.a((String) component);
		}
	}
}
