package com.jaltetec.qcutil.args;

/**
 * The arguments of a command, as the user typed them.
 */
public class Arguments {

    private String[] argumentArray;

    public Arguments(String[] argumentArray) {

        // Kept as given, not copied, so changes to the array show through.
        this.argumentArray = argumentArray;
    }

    public String[] getArgumentArray() {

        return argumentArray;
    }

    /**
     * Returns the arguments joined by single spaces.
     * 
     * @return The argument string.
     */
    public String getArgumentString() {

        StringBuilder builder = new StringBuilder();
        for (String argument : argumentArray) {
            // Tests the builder rather than the index, so empty arguments get no separator: ["",
            // "b"] gives "b", and no arguments give "".
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(argument);
        }
        return builder.toString();
    }

}
