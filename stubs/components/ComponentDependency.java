// Stand-in for a Firebase component dependency: the type needed and whether it is required.
package components;

public final class ComponentDependency {
    public final QualifiedType<?> type;
    public final boolean required;

    private ComponentDependency(QualifiedType<?> type, boolean required) {
        this.type = type;
        this.required = required;
    }

    public static ComponentDependency required(Class<?> type) {
        return new ComponentDependency(QualifiedType.of(type), true);
    }
}
