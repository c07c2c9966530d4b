package com.vellato.core.adb;

import com.vellato.core.common.TypeCast;
import com.vellato.core.strexp.FlagMatcher;

import java.sql.DatabaseMetaData;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * class describes a group of <code>PropertyInstance</code> list. Each group can have a mode(AND/OR) which indicates how it joins its property
 * criterion. Each group can also contain another sub-groups and each sub-group can have a different mode to another. Typically when a SQL
 * statement need the auxiliary <code>ConditionGroup </code>, for instance, to generate the complex SQL statement:
 * 
 * <pre>
 *    where user.userid = 'user0001' or 
 *          user.cellphone = '1234567890' and user.email in ('mail1', 'mail2')
 * </pre>
 * 
 * The structure is like:
 * 
 * <pre>
 *    OR
 *     / \
 *    AND 'user.userid = 'user0001''
 *    / \
 *   "user.cellphone = '1234567890'" "user.email in('mail1','mail2')"
 * </pre>
 * 
 * @see PropertyInstance
 */
public class ConditionGroup < T extends ADB, E extends PropertyDef < ? >, F extends PropertyInstance < T, E >> {
    /**
     * The default constructor uses AND. NOT is -1, not 2.
     */
    public static final int CONDITION_AND = 0;
    public static final int CONDITION_OR = 1;
    public static final int CONDITION_NOT = -1;

    /** in which mode the group's element will be joined * */
    public int m_iMode = CONDITION_AND;

    /**
     * The elements in group, could be PropertyInstance or ConditionGroup instance
     * 
     * @see PropertyInstance
     */
    public Vector < Object > m_vecElements;

    /** use this FlagMatcher to match the group * */
    public FlagMatcher m_flag;

    /** use this condition to check whether use the group or not */
    public String m_strWhen;

    public ConditionGroup( int mode ) {
        m_iMode = mode;
        m_flag = null;
        m_strWhen = null;
        m_vecElements = new Vector < > ( );
    }

    public ConditionGroup( ) {
        this( CONDITION_AND );
    }

    /**
     * Adds the prop instance to this group. All the elements in property cannot be equivalent, operation add-prop calls the method equals to
     * do this.
     * 
     * @param pi
     *            the property instance to be added
     * @param bMergeSameDef
     *            whether this prop merges with the prop with same property def in the group. generally a property of an ADB object could appear
     *            at many places in a tree, so sometime we do not want to merge them. Ex: " (( age > 20 ) or( age < 30 )) and ( age > 30 )", In
     *            this case we will add two prop prop_age >20, and prop_age <30, here we cannot merge them.
     */
    public void addPropertyInstance( F pi, boolean bMergeSameDef ) {
        // When merging, or when pi is not in add mode, the first element matching pi is removed. A
        // match has the same def, and its flags and whens are both null or equal. Sub-groups are
        // skipped, so only this level is searched. A non-add instance therefore only deletes, e.g.
        // removes an earlier "age > 20".
        if( ( bMergeSameDef ) || ( !pi.m_bIsAddMode ) ) {
            Enumeration < Object > enm = m_vecElements.elements( );
            while ( enm.hasMoreElements( ) ) {
                Object obj = enm.nextElement( );
                if( obj instanceof ConditionGroup )
                    continue;
                F prop = TypeCast.cast( obj );
                if( prop.m_propertyDef.equals( pi.m_propertyDef ) // if "pi" and
                                                                  // "prop" refer
                                                                  // to the same
                                                                  // property
                        && ( ( ( prop.m_flag == null ) && ( pi.m_flag == null ) ) || ( ( prop.m_flag != null ) && ( pi.m_flag != null ) && ( prop.m_flag
                                .equals( pi.m_flag ) ) ) ) // and if the flag are
                                                           // all null or all
                                                           // equal
                        && ( ( ( prop.m_strWhen == null ) && ( pi.m_strWhen == null ) ) || ( ( prop.m_strWhen != null ) && ( pi.m_strWhen != null ) && ( prop.m_strWhen
                                .equals( pi.m_strWhen ) ) ) ) ) // and if the when
                                                                // are all null or
                                                                // all equal
                {
                    // The break ends the enumeration right after the vector is changed.
                    m_vecElements.remove( prop );
                    break;
                }
            }
        }
        if( pi.m_bIsAddMode )
            m_vecElements.add( pi );
    }

    /**
     * Adds the properties to this group.
     * 
     * @param col
     *            the collection of propertyInstnace to add to the group.
     * @param bMergeSameDef
     *            as <code>addPropertyInstance(PropertyInstance, boolean)</code>.
     * @see #addPropertyInstance(PropertyInstance, boolean)
     */
    public void addPropertyInstances( Collection < F > col, boolean bMergeSameDef ) {
        Iterator < F > ite = col.iterator( );
        while ( ite.hasNext( ) ) {
            addPropertyInstance( ite.next( ), bMergeSameDef );
        }
    }

    /**
     * Copies this group from another.
     * 
     * @param cg
     *            the copied cg
     */
    public void copy( ConditionGroup < T, E, F > cg ) {
        // Nested groups are copied deeply, but property instances and the flag are shared with cg,
        // not duplicated.
        this.m_iMode = cg.m_iMode;
        this.m_flag = cg.m_flag;
        this.m_strWhen = cg.m_strWhen;
        this.m_vecElements.clear( );
        Enumeration < Object > enm = cg.m_vecElements.elements( );
        while ( enm.hasMoreElements( ) ) {
            Object obj = enm.nextElement( );
            if( obj instanceof ConditionGroup ) {
                ConditionGroup < T, E, F > newCg = new ConditionGroup < > ( );
                ConditionGroup < T, E, F > currCg = TypeCast.cast( obj );
                newCg.copy( currCg );
                this.m_vecElements.add( newCg );
            } else {
                this.m_vecElements.add( obj );
            }
        }
    }

    /**
     * Adds the sub group to this group.
     * 
     * @param cg
     *            the sub group to add
     */
    public void addConditionGroup( ConditionGroup < T, E, F > cg ) {
        this.m_vecElements.add( cg );
    }

    /** clean up empty sub-group and also the empty sub sub-group * */
    public void cleanUp( ) {
        // Collected first and removed after the loop so the vector is not changed while it is
        // being enumerated. A sub-group that becomes empty only through its own cleanUp stays in
        // place during this pass.
        Vector < ConditionGroup < T, E, F >> vecToRemove = null;
        Enumeration < Object > enm = m_vecElements.elements( );
        while ( enm.hasMoreElements( ) ) {
            Object obj = enm.nextElement( );
            if( obj instanceof ConditionGroup ) {
                ConditionGroup < T, E, F > cg = TypeCast.cast( obj );
                if( cg.m_vecElements.size( ) == 0 ) {
                    if( vecToRemove == null ) {
                        vecToRemove = new Vector < ConditionGroup < T, E, F >> ( );
                    }
                    vecToRemove.add( cg );
                } else {
                    cg.cleanUp( );
                }
            }
        }
        if( vecToRemove != null ) {
            m_vecElements.removeAll( vecToRemove );
        }
    }

    /**
     * Gets the properties of this group and its sub-groups (recursively).
     * 
     * @param vec
     *            output of the properties
     * @param adb
     *            the adb object to match with flag & when string
     * @param data
     *            the AdbData object to match with flag string
     * @param meta
     *            database description
     * @return whether none of the groups and properties depend on a flag or when condition
     */
    public boolean getPropInsts( Vector < F > vec, T adb, AdbData < T > data,
            DatabaseMetaData meta ) {
        // Returns true only if this group and every element visited have neither a flag nor a
        // when. A skipped group has a flag or a when, so it returns false without looking at its
        // children.
        boolean bNoDepand = ( m_flag == null ) && ( m_strWhen == null );
        // A flag is met by either adb or data. data is consulted only when adb lacks the flag.
        if( !( ( ( m_flag == null ) || ( adb.hasFlag( m_flag ) )
                || ( data.hasFlag( m_flag ) ) ) && ( ( m_strWhen == null ) || ( adb
                .matchWhen( meta, m_strWhen ) ) ) ) ) {
            return bNoDepand;
        }

        Enumeration < Object > enm = m_vecElements.elements( );
        while ( enm.hasMoreElements( ) ) {
            Object obj = enm.nextElement( );
            if( obj instanceof ConditionGroup ) {
                ConditionGroup < T, E, F > cg = TypeCast.cast( obj );
                // The recursive call comes before && so it always runs. Reversing the operands
                // would stop collecting sub-group properties once bNoDepand is false.
                bNoDepand = cg.getPropInsts( vec, adb, data, meta )
                        && bNoDepand;
            } else {
                F prop = TypeCast.cast( obj );
                // Dependency is recorded before filtering, so a property skipped for its flag or
                // when still makes the result false.
                bNoDepand = bNoDepand && ( prop.m_flag == null )
                        && ( prop.m_strWhen == null );
                if( ( prop.m_flag != null )
                        && !( ( adb.hasFlag( prop.m_flag ) ) || ( data
                                .hasFlag( prop.m_flag ) ) ) ) {
                    continue;
                }
                if( ( prop.m_strWhen != null )
                        && !( adb.matchWhen( meta, prop.m_strWhen ) ) ) {
                    continue;
                }

                vec.add( prop );
            }
        }
        return bNoDepand;
    }
}
