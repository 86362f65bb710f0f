package oracle.pgx.shell.commands;

import groovy.lang.Binding;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import oracle.pgx.shell.JavadocConverter;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * Returns javadocs documentation for the given class or method.
 *
 */
public class Javadoc extends CommandSupport {

    protected Javadoc(Groovysh shell) {
        super(shell, ":javadoc", ":jd");
    }

    @Override
    public Object execute(List args) {
        if (args.size() == 0) {
            return getName() + " command takes an argument. See '? " + getName() + "' for syntax";
        }

        String arg = (String) args.get(0);
        Binding binding = shell.getInterp().getContext();
        // A bound, non-null shell variable wins over a class name: docs for its runtime class are
        // shown.
        if (binding.hasVariable(arg) && binding.getVariable(arg) != null) {
            return getClassDoc(binding.getVariable(arg).getClass());
        }

        if (!arg.startsWith("oracle.pgx")) {
            // by default, we assume it is from the api package
            arg = "oracle.pgx.api." + arg;
        }

        // Without '#', the whole argument is taken as a class name and must be loadable.
        if (!arg.contains("#")) {
            try {
                return getClassDoc(Class.forName(arg));
            } catch (ClassNotFoundException e) {
                return "no entry found for class " + arg;
            }
        }

        if (arg.endsWith("#")) {
            return "invalid argument (missing method): " + arg;
        }

        // Splits at the first '#', e.g. "Foo#bar" gives class oracle.pgx.api.Foo and method
        // "bar()".
        String className = arg.substring(0, arg.indexOf("#"));
        String methodName = arg.substring(arg.indexOf("#") + 1);
        // on the command line it's convenient to skip the parentheses after the method
        // name, yet in the javadoc archive the they're part of the methodname.
        // so the purpose of the if statement is to prevent running into a surprising NO ENTRY FOUND
        // if someone forgets to explicitly add the parentheses after the method name by accident.
        if (!methodName.endsWith(")")){
            methodName = methodName + "()";
        }
        // The method name is sanitized the same way the stored keys are, or lookups would miss.
        String key = JavadocConverter.sanitizeKey(methodName);
        String entry = getJavadocs(className, key);
        if (entry == null) {
            return "no entry found for " + arg;
        }
        return entry;
    }

    private Object getClassDoc(Class<?> cls) {
        // Class-level documentation is stored under the key "class.doc".
        String entry = getJavadocs(cls.getName(), "class.doc");
        if (entry == null) {
            return "no entry found for class " + cls.getName();
        }
        return entry;
    }

    private String getJavadocs(String className, String key){
        // Reads /javadoc/<package path>/<Class>.properties from the classpath; a missing resource,
        // missing key or read error all give null.
        try (InputStream is = getClass().getResourceAsStream("/javadoc/" + className.replace('.','/') + ".properties")) {
            if (is == null) { return null; }
            Properties prop = new Properties();
            prop.load(is);
            return prop.getProperty(key);
        } catch (IOException e) {
            return null;
        }
    }
}
