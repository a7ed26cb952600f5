// Stand-in for a Firebase component registration: what it provides, what it needs, how it is made.
package components;

import java.util.Set;

/**
 * Only stores the seven values it is given; nothing checks or combines them.
 */
public final class ComponentSpec {
    public final String name;
    public final Set<QualifiedType<?>> provided;
    public final Set<ComponentDependency> dependencies;
    public final int instantiation;
    public final int type;
    public final Object factory;
    public final Set<Class<?>> publishedEvents;

    public ComponentSpec(String name, Set<QualifiedType<?>> provided, Set<ComponentDependency> dependencies, int instantiation, int type, Object factory, Set<Class<?>> publishedEvents) {
        this.name = name;
        this.provided = provided;
        this.dependencies = dependencies;
        this.instantiation = instantiation;
        this.type = type;
        this.factory = factory;
        this.publishedEvents = publishedEvents;
    }
}
