package com.ixtetor.wifi.config;

import android.text.TextUtils;

import java.io.Serializable;

import org.apache.http.util.CharArrayBuffer;

/**
 * Instances of this class represent a phone protocol version. Given that
 * a version consist of a major, minor, build and revision version.
 */
public class Version
    implements Serializable,
               Cloneable, Comparable<Version> {

    private static final long serialVersionUID = -1850415119067360147L;
    
    /** version number */
    protected final int major;
    protected final int minor;
    protected final int build;
    
    protected final int revision;

    /** the number of version fileds: 2, 3 or 4 */
    protected final int fieldNum;

    /**
     * Create a phone version from the major and minor version number.
     *
     * @param major the major version
     * @param minor the minor version
     */
    public Version(int major, int minor) {
    	this(major, minor, 0, 0, 2);
    }

    /**
     * Create a phone version number from the major, minor, micro version.
     * @param major the major version
     * @param minor the minor version
     * @param build the Build version number
     */
    public Version(int major, int minor, int build) {
    	this(major, minor, build, 0, 3);
    }

    /**
     * Create a phone version number from the major, minor, micro version.
     * @param major the major version
     * @param minor the minor version
     * @param build the Build version number
     * @param revision the revision version number
     */
    public Version(int major, int minor, int build, int revision) {
    	this(major, minor, build, revision, 4);
    }

    /**
     * Every public constructor goes through here, so each field is never negative.
     */
    private Version(int major, int minor, int build, int revision, int fieldNum) {
        if (major < 0) {
            throw new IllegalArgumentException
                ("major version number must not be negative.");
        }
        if (minor < 0) {
            throw new IllegalArgumentException
                ("minor version number may not be negative");
        }
        if (build < 0) {
            throw new IllegalArgumentException
                ("build version number must not be negative.");
        }
        if (revision < 0) {
            throw new IllegalArgumentException
                ("revision version number may not be negative");
        }
        
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
        this.fieldNum = fieldNum;
    }

    /**
     * Return the major version number
     * 
     * @return the major version
     */
    public final int getMajor() {
        return this.major;
    } 

    /**
     * Return the minor version number
     * 
     * @return the minor version
     */
    public final int getMinor() {
        return this.minor;
    } 

    /**
     * Return the build version number
     * 
     * @return the build version
     */
    public final int getBuild() {
        return this.build;
    } 

    /**
     * Return the revision version number
     * 
     * @return the revision version
     */
    public final int getRevision() {
        return this.revision;
    } 
    
    /**
     * Return the next version number
     * @param major set the major version
     * @param minor set the minor version
     * @param build set the build version
     * @param revision set the revision version
     * @return {@link Version}
     */
    public Version forVersion(int major, int minor, int build, int revision) {
        // Returns this when nothing changes. A new instance always has four fields, so toString
        // prints all of them.
        if ((major == this.major) && (minor == this.minor)
            && (build == this.build) && (revision == this.revision)) { 
            return this;
        }
        // argument checking is done in the constructor
        return new Version(major, minor, build, revision);
    } 

    // non-javadoc, see Object.hashCode
    public final int hashCode() {
        // The XOR mix can collide across versions; it is still consistent with equals, which
        // compares the same four fields.
        return this.major*100000 ^ this.minor*10000 ^ this.build*1000 ^ this.revision;
    }

    // non-javadoc, see Object.equals
    public final boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Version)) {
            return false;
        }
        Version that = (Version) obj;
        return ((this.major == that.major)
                && (this.minor == that.minor)
                && (this.build == that.build)
                && (this.revision == that.revision)
                );
    }

    /**
     * Compare this phone version with the specified phone version.
     * 
     * @param that       the phone version to compare with
     * 
     * @return  a negative integer, zero, or a positive integer as this
     *          this is less than, equal to, or greater than <code>that</code>.
     */
    public int compareTo(Version that) {

        // Null throws IllegalArgumentException instead of NullPointerException.
        if (that == null) {
            throw new IllegalArgumentException
                ("Protocol version must not be null.");
        }
        
        // Compares field by field, major first. The subtraction stays in range because no field is
        // ever negative.
        int delta = this.getMajor() - that.getMajor();
        if (delta == 0) 
            delta = this.getMinor() - that.getMinor();
        if (delta == 0)
            delta = this.getBuild() - that.getBuild();
        if (delta == 0)
            delta = this.getRevision() - that.getRevision();
        return delta;
    }

    /**
     * Test if this version is greater or equal to the given one.
     *
     * @param that      the version to compare with
     *
     * @return <code>true</code> if this version is
     *         higher or equal to the given one,
     *         <code>false</code> otherwise
     */
    public final boolean greaterEquals(Version that) {

        return (this.compareTo(that) >= 0);
    }

    /**
     * Test if this version is less or equal to the given one.
     *
     * @param that      the version to compare with
     *
     * @return <code>true</code> if this version is
     *         lower or equal to the given one,
     *         <code>false</code> otherwise
     */
    public final boolean lessEquals(Version that) {

        return (this.compareTo(that) <= 0);
    }
    
	/**
     * Obtains a tostring representation of this version.
     *
     * @return the prototcol version as a tostring
     */
    // non-javadoc, see Object.tostring
    public String toString() {
        // The field count picks the form: (1,5,0) gives "1.5.0" and (1,0) gives "1.0".
        CharArrayBuffer buffer = new CharArrayBuffer(16);
        buffer.append(Integer.toString(this.major));
        buffer.append('.');
        buffer.append(Integer.toString(this.minor));
        if ( this.fieldNum >= 3 ) {
        buffer.append('.');
        buffer.append(Integer.toString(this.build));
        }
        if ( this.fieldNum >= 4 ) {
        buffer.append('.');
        buffer.append(Integer.toString(this.revision));
        }
        return buffer.toString();
    } // to String
    
	/**
     * Obtains a int representation of this version.
     *
     * @return the prototcol version as a int
     */
    public int toInt() {
        return ((((((major * 10) + minor) * 10 + build) * 10) + revision));
    }
	
	/**
     * Parses a version numver, for example, "9.15.0.1005"
     *
     * @param string    the string to parse 
     *                  for a protocol version
     *
     * @return  the protocol version from the argument string
     *
     * @throws VersionFormatException in case of a parse error
     */
    public static Version parseVersion(String string) 
    		throws VersionFormatException {

        if (TextUtils.isEmpty(string)) {
            throw new VersionFormatException("empty string");
        }
        
        // Split on literal dots. Trailing empty parts are dropped, so "1.2." gives two fields;
        // "1..2" has an empty part that fails parseInt.
        String[] subver = string.split("\\."); 
        
        int fieldNum = subver.length;
        // Accepts 2 to 4 fields only; "9.15.0.1005" has four.
        if((fieldNum < 2) || (fieldNum > 4)) {
            throw new VersionFormatException
            ("parseVersion:" + string);
        }
        
        int []number = new int[4];
        for(int i=0; i < fieldNum; i++) {
            try {
            	// Accepts a sign, so "-1" parses here but the constructor then rejects it with
            	// IllegalArgumentException.
            	number[i] = Integer.parseInt(subver[i]);
            } catch (NumberFormatException e) {
                throw new VersionFormatException
                ("parseInt exception");
            }
        }
        
        Version ver = null;
        if ( fieldNum == 2 ) {
            ver = new Version(number[0],number[1]);
        } else if ( fieldNum == 3 ) {
            ver = new Version(number[0],number[1],number[2]);
        } else if ( fieldNum >= 4 ) {
            ver = new Version(number[0],number[1],number[2],number[3]);
        } 

        return ver;
    } // parseVersion

    /**
     * Return a <i>shallow clone</i> of this instance.
     * The version itself will not be cloned.
     *
     * @return a clone of this instance.
     * 
     * @throws CloneNotSupportedException
     *         if a subclass does not implement {@link java.lang.Cloneable}
     *         correctly.
     */
     public Object clone()
                     throws CloneNotSupportedException {

        // All fields are final primitives, so the shallow copy is a full copy.
        return super.clone();
     }   

} // class Version
