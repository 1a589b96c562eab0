// Stand-in for Minecraft: net.minecraft.client.model.geom.builders.PartDefinition (a part to bake: cubes, pose, named children).
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final CubeListBuilder cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(CubeListBuilder cubes, PartPose pose) { this.cubes = cubes; this.partPose = pose; }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes, pose);
        // Replacing a child here drops that child's own children; Minecraft's addOrReplaceChild
        // carries them over to the new part.
        children.put(name, child);
        return child;
    }
    public PartDefinition m_171597_(String name) { return children.get(name); }

    public ModelPart m_171583_(int texW, int texH) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(texW, texH)));
        ModelPart part = new ModelPart(cubes.bake(texW, texH), baked);
        part.m_233560_(partPose);
        part.m_171322_(partPose);
        return part;
    }
}
