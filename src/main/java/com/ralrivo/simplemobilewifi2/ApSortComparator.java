package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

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
        if (this.groupId != 0 && !ap1.session.group.equals(ap2.session.group)
                && ap1.session.strength >= minStrength && ap2.session.strength >= minStrength
                && Math.abs(ap1.session.strength - ap2.session.strength) <= this.maxStrengthDiff)
        {
            if (ap1.session.group.equals(this.groupId)) return -1;
            return 1;
        }

        if (ap1.session.strength < -50 || ap2.session.strength < -50)
        {
            if (ap1.session.strength < ap2.session.strength) return 1;
            if (ap1.session.strength > ap2.session.strength) return -1;
        }

        if (ap1.approval != null && ap2.approval != null)
        {
            if (Math.abs(ap1.approval.associating.floatValue()) > Math.abs(ap2.approval.associating.floatValue())) return 1;
            if (Math.abs(ap1.approval.associating.floatValue()) < Math.abs(ap2.approval.associating.floatValue())) return -1;
        }

        return (ap1.session.strength < ap2.session.strength) ? 1 : (ap1.session.strength > ap2.session.strength) ? -1 : 0;
    }
};
