/*
 * Proxy for a natively held record of agent ID, enabled flag and release ID. The Java object
 * stores only a reference number registered with Seq, and every getter and setter crosses into
 * native code. equals, hashCode and toString re-read the fields on each call, so their results
 * follow later setter calls.
 */
package com.ralmeno.agent.mobile;

import go.Seq;

import java.util.Arrays;

public final class AgentGrant implements Seq.Proxy {
    static { Mobile.touch(); }
    
    private final int refnum;
    
    /**
     * Raises the count Seq keeps for this reference number and returns the number, for handing
     * this object back to native code.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps a reference number that already exists natively; the public constructor instead
     * allocates a new record through __New.
     */
    AgentGrant(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public AgentGrant() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getAgentID();
    public final native void setAgentID(String v);
    
    public final native boolean getEnabled();
    public final native void setEnabled(boolean v);
    
    public final native String getReleaseID();
    public final native void setReleaseID(String v);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AgentGrant)) {
            return false;
        }
        AgentGrant that = (AgentGrant)o;
        // Null-safe string comparison: two null agent IDs match, and null never matches a non-null
        // one; release IDs below follow the same rule.
        String agentID = this.getAgentID();
        String thatAgentID = that.getAgentID();
        if (agentID == null) {
            if (thatAgentID != null) {
                return false;
            }
        } else if (!agentID.equals(thatAgentID)) {
            return false;
        }
        if (this.getEnabled() != that.getEnabled()) {
            return false;
        }
        String releaseID = this.getReleaseID();
        String thatReleaseID = that.getReleaseID();
        if (releaseID == null) {
            if (thatReleaseID != null) {
                return false;
            }
        } else if (!releaseID.equals(thatReleaseID)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Hashes the same three fields equals compares, with the boolean boxed, so equal grants
        // get equal hash codes.
        return Arrays.hashCode(new Object[] {this.getAgentID(), this.getEnabled(), this.getReleaseID()});
    }
    
    @Override public String toString() {
        // For agent "a", enabled true and release "r" this builds
        // "AgentGrant{AgentID:a,Enabled:true,ReleaseID:r,}".
        StringBuilder b = new StringBuilder();
        b.append("AgentGrant").append("{");
        b.append("AgentID:").append(this.getAgentID()).append(",");
        b.append("Enabled:").append(this.getEnabled()).append(",");
        b.append("ReleaseID:").append(this.getReleaseID()).append(",");
        return b.append("}").toString();
    }
}
