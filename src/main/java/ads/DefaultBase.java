/*
 * Concrete BaseComponents.Base subclass with an empty no-argument constructor.
 */
package ads;

class DefaultBase extends BaseComponents.Base {
    public DefaultBase(){
    }
}
