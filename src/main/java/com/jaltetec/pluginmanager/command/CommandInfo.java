package com.jaltetec.pluginmanager.command;

/**
 * Describes a subcommand: the labels it answers to, its usage, description and the permission a
 * player needs for it.
 */
public class CommandInfo {

    private boolean  ignoreCase;
    private String   parameterUsage;
    private String   description;
    private String   permission;
    /**
     * The help listing shows the last label as the command's name, so list the full name last. At
     * least one label is needed.
     */
    private String[] labels;

    /**
     * With ignoreCase the labels match the typed subcommand in any case. The permission is given
     * without the "pluginmanager." prefix, which Perm adds.
     */
    public CommandInfo(boolean ignoreCase, String parameterUsage, String description, String permission, String... labels) {

        this.ignoreCase = ignoreCase;
        this.parameterUsage = parameterUsage;
        this.description = description;
        this.permission = permission;
        this.labels = labels;
    }

    public boolean isIgnoreCase() {

        return ignoreCase;
    }

    public String getParameterUsage() {

        return parameterUsage;
    }

    public String getDescription() {

        return description;
    }

    public String getPermission() {

        return permission;
    }

    public String[] getLabels() {

        return labels;
    }

}
