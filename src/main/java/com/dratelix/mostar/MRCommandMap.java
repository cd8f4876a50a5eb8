/*
 * Holds a lazily created singleton with a map and an ordered list of registered package names,
 * plus static reflection helpers. getAnnotatedLayerMethods collects MostarCommand-annotated
 * methods across a class hierarchy. getClasses and findClasses locate a package's directories
 * through the context class loader and load every .class file found in them. build() swaps in a
 * fresh empty map and makes sure the library's own package is registered.
 */
package com.dratelix.mostar;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

class MRCommandMap {

    /**
     * This stays null until build() is first called.
     */
    HashMap<String,Object>_map;

    private static MRCommandMap mrCommandMap;

    ArrayList<String> _registeredPackages = new ArrayList <String> ();

    /**
     * The method is synchronized, so concurrent first calls still create exactly one instance.
     */
    public synchronized static MRCommandMap getInstance()
    {
        if ( mrCommandMap== null )
        {
            mrCommandMap= new MRCommandMap();
        }

        return mrCommandMap;
    }

    /**
     * getDeclaredMethods returns methods of every visibility but no inherited ones, so each class
     * in the chain is scanned on its own, starting with the subclass. If a subclass and its
     * superclass both declare an annotated method with the same signature, both appear in the
     * result, the subclass's first.
     */
    protected static List<Method> getAnnotatedLayerMethods(Class<?> dialogClass)
    {
        List<Method> ret = new ArrayList<Method>();
        Class<?> tmpClass = dialogClass;

        // start lookin up in our current dialog, then go up (superclass) until we reach Object
        while (tmpClass != Object.class) {

            ArrayList<Method> allMethods = new ArrayList<Method>(Arrays.asList(tmpClass.getDeclaredMethods()));

            for (Method method : allMethods) {
                if (method.isAnnotationPresent(MostarCommand.class))
                {

                    ret.add(method);
                }
            }
            tmpClass = tmpClass.getSuperclass();
        }
        return ret;

    }

    /**
     * Dots become slashes, so "com.dratelix.mostar" is looked up as "com/dratelix/mostar". Every
     * matching resource is treated as a file-system directory and scanned.
     */
    protected static Class[] getClasses(String packageName)	throws ClassNotFoundException, IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        Enumeration<URL> resources = classLoader.getResources(path);
        List<File> dirs = new ArrayList <File> ();
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            dirs.add(new File (resource.getFile()));
        }
        ArrayList <Class> classes = new ArrayList ();
        for (File directory : dirs) {
            classes.addAll(findClasses(directory, packageName));
        }
        return classes.toArray(new Class[classes.size()]);
    }

    /**
     * The search recurses into subdirectories and appends each directory name to the package name.
     * Removing the six characters of ".class" turns "Foo.class" in package "a.b" into "a.b.Foo".
     * Class.forName with one argument also initializes each class it loads. A directory that does
     * not exist yields an empty list.
     */
    protected static List<Class> findClasses(File directory, String packageName) throws ClassNotFoundException {
        List <Class> classes = new ArrayList ();
        if (!directory.exists()) {
            return classes;
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                classes.addAll(findClasses(file, packageName + "." + file.getName()));
            } else if (file.getName().endsWith(".class")) {
                classes.add(Class.forName(packageName + '.' + file .getName().substring(0, file .getName().length() - 6)));
            }
        }
        return classes;
    }




    public void registerPackage(String packageName)
    {
        // The contains check keeps each name once, in order of first registration.
        if (!_registeredPackages.contains(packageName))
        {
            _registeredPackages.add(packageName);
        }
    }

    public void build()
    {
        // The old map is emptied before it is replaced, so any code still holding it sees it
        // cleared.
        if (_map!=null) _map.clear();

        _map = new HashMap<String, Object>();

        // The duplicate check in registerPackage makes repeated build() calls add this package
        // only once.
        registerPackage("com.dratelix.mostar");
    }

}
