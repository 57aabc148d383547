package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

/**
 * Ranks access points best first; a negative result puts ap1 ahead. Both arguments must be
 * ApprovalContext, or the casts in compare throw ClassCastException.
 */
class ApSortComparator implements Comparator
{
    final BxApproval approval;
    final Integer groupId;
    final Integer minStrength;
    final Integer maxStrengthDiff;

    ApSortComparator(BxApproval approval, Integer groupId, Integer minStrength, Integer maxStrengthDiff)
    {
        this.approval = approval;
        this.groupId = groupId;
        this.minStrength = minStrength;
        this.maxStrengthDiff = maxStrengthDiff;
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        return comparePriority((ApprovalContext)object1, (ApprovalContext)object2);
    }

    public int comparePriority(ApprovalContext ap1, ApprovalContext ap2)
    {
        // With a nonzero groupId, two APs of different width rank by width alone when both are at
        // least minStrength and their levels differ by no more than maxStrengthDiff. The one whose
        // width equals groupId goes first. For example, -60 and -66 with a diff of 10 qualify.
        if (this.groupId != 0 && !ap1.session.width.equals(ap2.session.width)
                && ap1.session.level >= minStrength && ap2.session.level >= minStrength
                && Math.abs(ap1.session.level - ap2.session.level) <= this.maxStrengthDiff)
        {
            if (ap1.session.width.equals(this.groupId)) return -1;
            return 1;
        }

        // If either level is below -50, the stronger level wins outright, so -70 sorts after -45.
        // Equal levels fall through to the next rule.
        if (ap1.session.level < -50 || ap2.session.level < -50)
        {
            if (ap1.session.level < ap2.session.level) return 1;
            if (ap1.session.level > ap2.session.level) return -1;
        }

        // This rule applies only when both have an approval. The smaller absolute associating
        // value ranks first, whatever its sign.
        if (ap1.approval != null && ap2.approval != null)
        {
            if (Math.abs(ap1.approval.associating.floatValue()) > Math.abs(ap2.approval.associating.floatValue())) return 1;
            if (Math.abs(ap1.approval.associating.floatValue()) < Math.abs(ap2.approval.associating.floatValue())) return -1;
        }

        // Final tie-break: the stronger level first, and equal levels compare as 0.
        return (ap1.session.level < ap2.session.level) ? 1 : (ap1.session.level > ap2.session.level) ? -1 : 0;
    }
};
